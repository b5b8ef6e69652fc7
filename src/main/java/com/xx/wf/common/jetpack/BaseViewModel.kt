/*
 * Collects a ViewModel's RxJava subscriptions in one CompositeDisposable and disposes all of them
 * when the ViewModel is cleared.
 */
package com.xx.wf.common.jetpack

import androidx.lifecycle.ViewModel
import base64.Logger
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

abstract class BaseViewModel : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    fun addDisposes(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    fun Disposable.autoDispose(viewModel: BaseViewModel) {
        viewModel.addDisposes(this)
    }

    fun clearDisposes() {
        Logger.logDebugTagged("BaseViewModel", "compositeDisposable：" + compositeDisposable)
        // Unlike clear, dispose leaves the container disposed, so any Disposable added afterwards
        // is disposed at once instead of being kept.
        compositeDisposable.dispose()
    }

    override fun onCleared() {
        Logger.logDebugTagged("BaseViewModel", "onDestroy")
        super.onCleared()
        clearDisposes()
    }
}
