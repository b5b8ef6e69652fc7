package com.xx.wf.common.utils

import android.view.View
import base64.Logger

// 点击过滤
// < 任何继承自 View 的类型都可以调用这个函数 >

private var lastClickTime = 0L // 记录最后一次点击的时间戳
/**
 * This is one interval and one timestamp for every view in the process. The latest
 * clickWithTrigger call sets the interval for all listeners.
 */
private var debounceInterval = 0L // 存储防抖间隔时间

// 检查是否允许点击（防抖逻辑）
private fun <T : View> isClickAllowed(view: T): Boolean {
    val currentTime = System.currentTimeMillis() // 获取当前系统时间
    val isClickAllowed = currentTime - lastClickTime >= debounceInterval // 判断是否超过防抖间隔
    // Updated even when the click is rejected. Steady fast tapping keeps every tap blocked until a
    // gap reaches the interval.
    lastClickTime = currentTime // 更新最后一次点击时间为当前时间

    return isClickAllowed // 返回是否允许点击的布尔值
}

// 扩展函数：为 View 添加带防抖功能的点击监听器
fun <T : View> T.clickWithTrigger(time: Long = 600L, block: (T) -> Unit) {
    debounceInterval = time // 设置防抖间隔时间

    // 为当前View设置点击监听器
    setOnClickListener {
        // 调用处理点击的函数handleClick，传入当前View和回调函数
        handleClick(this, block, it)
    }
}

// 处理点击事件的函数
private fun <T : View> handleClick(view: T, block: (T) -> Unit, clicked: View) {
    if (isClickAllowed(view)) { // 检查是否允许点击（防抖逻辑）
        // The listener always receives the view it was set on, so the cast holds.
        block(clicked as T) // 执行传入的回调函数，并将点击事件作为参数传递
    } else {
        Logger.logErrorTagged("clickWithTrigger", "太快了，亲") // 记录错误日志，提示点击过快
    }
}
