package com.cylara.news.player

import com.cylara.news.analytics.adobe.VideoEvent

/**
 * Receives milestone events from VideoPlaybackHandler.
 */
interface VideoAnalyticsListener {
    fun onVideoEvent(event: VideoEvent)
}
