package com.xx.wf.common.utils

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

/**
 * 动画工具类
 * 提供常用的动画效果方法
 */
object AnimatorUtils {

    /**
     * 旋转View
     * @param view 需要旋转的目标View
     * @param startAngle 起始角度（度数）
     * @param endAngle 结束角度（度数）
     * @param duration 动画持续时间（毫秒）
     * @param repeatValue 重复次数（-1表示无限重复）
     * @param interpolator 动画插值器（默认线性插值器）
     * @return 返回构建好的ObjectAnimator对象
     */
    fun rotateView(
        view: View,               // 目标View
        startAngle: Float,        // 起始角度
        endAngle: Float,          // 结束角度
        duration: Long,           // 动画时长
        repeatValue: Int,         // 重复次数
        interpolator: Interpolator = LinearInterpolator() // 默认线性插值器
    ): ObjectAnimator {
        // 创建ObjectAnimator，目标为View的rotation属性
        val objectAnimator = ObjectAnimator.ofFloat(view, "rotation", startAngle, endAngle)
        // Nothing starts this animator. The caller must call start(), unlike translateVertically.
        objectAnimator?.duration = duration
        // 设置动画重复模式为RESTART（每次重新开始）
        objectAnimator?.repeatMode = ValueAnimator.RESTART
        // 设置重复次数
        objectAnimator?.repeatCount = repeatValue
        // 设置插值器
        objectAnimator?.interpolator = interpolator

        // 需要外部手动调用start()启动动画
        return objectAnimator
    }


    /**
     * 垂直方向平移动画
     * @param view 需要平移的目标View
     * @param startY 起始Y坐标（像素）
     * @param endY 结束Y坐标（像素）
     * @param duration 动画持续时间（毫秒）
     * @param repeatValue 重复次数（-1表示无限重复）
     * @param interpolator 动画插值器（默认线性插值器）
     * @return 返回构建好的ObjectAnimator对象（已自动启动）
     */
    fun translateVertically(
        view: View,
        startY: Float,
        endY: Float,
        duration: Long,
        repeatValue: Int,
        interpolator: Interpolator = LinearInterpolator()
    ): ObjectAnimator {
        // 创建ObjectAnimator，目标为View的translationY属性
        val objectAnimator = ObjectAnimator.ofFloat(view, "translationY", startY, endY).apply {
            // repeatMode is left at the default, RESTART. Each repeat jumps back to startY rather
            // than reversing.
            this.duration = duration
            repeatCount = repeatValue
            this.interpolator = interpolator
        }

        // Started here, so a caller that also calls start() restarts it from startY.
        objectAnimator?.start() // 自动启动动画（注意：这里与rotateView不同，会自动启动）
        return objectAnimator
    }
}
