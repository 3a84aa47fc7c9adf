package com.cylara.news.analytics.adobe

import com.cylara.news.network.model.VideoItem

object AnalyticsHelper {
    /** The page a video is reported under: its own page, else its stream's source. */
    fun getVideoUrl(video: VideoItem): String = video.url ?: video.sourceId.orEmpty()
}
