/*
 * Wraps a lambda as a LiveData observer, forwarding each changed value to it.
 */
package com.xx.wf.ui.luck.tiger

import androidx.lifecycle.Observer

/**
 * 观察者包装类
 */
internal class ObserverWrapper(private val function: (Any?) -> Unit) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        function(value)
    }
}
