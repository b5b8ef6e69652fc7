/*
 * Wraps a value so that only the first consume() call returns it; every later call gets null.
 */
package com.xx.wf.common.utils

open class OneTimeEvent<T>(private val content: T) {
    private var isConsumed = false

    // 如果事件被消费，返回 null，否则返回事件内容并标记为消费状态
    fun consume(): T? {
        if (isConsumed) {
            return null
        }
        isConsumed = true
        return content
    }
}
