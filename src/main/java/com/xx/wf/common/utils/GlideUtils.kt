package com.xx.wf.common.utils

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.wifispeed.check.R

object GlideUtils {
    /**
     * Glide 扩展函数，加载圆形图片到 ImageView，并在加载时显示占位图。
     *
     * @param view 目标 ImageView，其宽高用作图片的目标尺寸。
     * @param placeholder 加载占位符时显示的本地资源ID。
     * @return 返回配置了占位符、尺寸和错误图的 RequestBuilder 对象。
     */
    @SuppressLint("CheckResult")
    fun RequestBuilder<Drawable>.loadCircleImage(
        view: ImageView,
        @DrawableRes placeholder: Int
    ): RequestBuilder<Drawable> {
        // view.width and view.height are read now. Before layout they are 0, and that 0 is passed
        // to override().
        return this
            .apply(buildRequestOptions(placeholder, view.width, view.height))
            .error(
                // 获取错误资源
                Glide.with(view.context)
                    .load(R.drawable.icon_logo_other)
                    .apply(RequestOptions().circleCrop())
            )
    }

    /**
     * 构建 Glide RequestOptions，这些选项定义了图片加载的行为和约束。
     *
     * @param placeholder 加载图片时的占位符资源ID。
     * @param width 图片的目标宽度。
     * @param height 图片的目标高度。
     * @return 配置好的 RequestOptions 对象。
     */
    fun buildRequestOptions(@DrawableRes placeholder: Int, width: Int, height: Int): RequestOptions {
        // 返回配置好的 RequestOptions
        return RequestOptions()
            .frame(1L) // 取视频帧的时间点（微秒）

            .placeholder(placeholder)  // 加载时显示的占位符图片
            .error(placeholder)  // 加载失败时显示的占位符图片
            .override(width, height)// 设置图片的目标宽度和高度
            .circleCrop() // 裁剪为圆形
    }
}
