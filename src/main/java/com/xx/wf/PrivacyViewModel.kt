/*
 * Declares a view model with no fields or methods of its own.
 */
package com.xx.wf

import androidx.lifecycle.ViewModel

class PrivacyViewModel : ViewModel()
