package com.cylara.news.player

import com.cylara.news.analytics.adobe.VideoEvent

/**
 * Receives milestone events. VideoPlaybackHandler casts its listener to this type.
 */
interface VideoAnalyticsListener {
    fun onVideoEvent(event: VideoEvent)
}
