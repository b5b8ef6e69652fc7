package com.xx.wf.common.jetpack

import androidx.lifecycle.ViewModel
import base64.Logger
import x8.a_2
import x8.c_2

abstract class BaseViewModel : ViewModel() {

    private val compositeDisposable = a_2()

    fun addDisposes(disposable: c_2) {
        compositeDisposable.b(disposable)
    }

    /**
     * This is a member extension, so it can only be called where a BaseViewModel is in scope as
     * receiver.
     */
    fun c_2.autoDispose(viewModel: BaseViewModel) {
        viewModel.addDisposes(this)
    }

    fun clearDisposes() {
        Logger.logTagged("BaseViewModel", "compositeDisposable：" + compositeDisposable)
        compositeDisposable.d()
    }

    /**
     * Everything passed to addDisposes is handed to clearDisposes here, when the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        Logger.logTagged("BaseViewModel", "onDestroy")
        super.onCleared()
        clearDisposes()
    }
}
