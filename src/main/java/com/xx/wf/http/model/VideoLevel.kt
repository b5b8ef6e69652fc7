package com.xx.wf.http.model

import java.io.Serializable

/**
 * 视频等级数据
 */
data class VideoLevel(val titles: List<String>, val endPosition: Int) : Serializable
