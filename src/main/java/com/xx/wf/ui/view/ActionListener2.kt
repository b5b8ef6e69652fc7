/*
 * A function object that takes a Float and does nothing with it.
 */
package com.xx.wf.ui.view

object ActionListener2: (Float) -> Unit {
    override fun invoke(value: Float) {
    }
}
