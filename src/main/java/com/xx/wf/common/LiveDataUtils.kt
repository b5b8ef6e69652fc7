/*
 * Sets a MutableLiveData value right away when already on the main looper; otherwise it hands one
 * assignment to TaskScheduler.postToMain.
 */
package com.xx.wf.common

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.xx.wf.common.asynctask.TaskScheduler

fun <T> MutableLiveData<T>.setValueOnMain(value: T) {
    //注意理解MutableLiveData中 setValue和postValue的区别
    if (Looper.myLooper() == Looper.getMainLooper()) {
        // Current thread is Main Thread.
        this.value = value
    } else {
        //第一步：将该方法提交到主线程消息队列中
        TaskScheduler.postToMain {
            //第二步：在主线程上直接设置，不再二次投递，保证先后顺序
            this.value = value
        }
    }
}
