/*
 * Declares an abstract generic collector type that subclasses complete by implementing emit.
 */
package com.xx.wf.common.utils

import kotlinx.coroutines.flow.FlowCollector

abstract class IntDataFlowCollector<T> : FlowCollector<T>
