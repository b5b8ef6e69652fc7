package com.xx.wf.application

/**
 * A no-op observer: the "init" value is received and dropped.
 */
internal object InitCallback : (String) -> Unit {
    override fun invoke(string: String){ }
}
