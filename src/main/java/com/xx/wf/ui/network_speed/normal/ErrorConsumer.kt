/*
 * Acts as an RxJava error handler that prints the stack trace of each Throwable it receives and
 * does nothing else.
 */
package com.xx.wf.ui.network_speed.normal

import io.reactivex.rxjava3.functions.Consumer

object ErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        printError(throwable)
    }

    private fun printError(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
