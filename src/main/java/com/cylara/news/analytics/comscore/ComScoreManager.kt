package com.cylara.news.analytics.comscore

import com.comscore.streaming.StreamingAnalytics
import javax.inject.Inject
import javax.inject.Singleton

/** Reports video and pre-roll playback to comScore's streaming measurement. */
@Singleton
class ComScoreManager @Inject constructor() {
    val streamingAnalytics = StreamingAnalytics()

    fun trackAdStart(
        networkId: String,
        contentTitle: String,
        asseId: String,
        videoCategory: String,
        totalAdDuration: Long,
        resumed: Boolean,
    ) {
        if (!resumed) {
            streamingAnalytics.setMetadata(
                mapOf(
                    "network" to networkId, "title" to contentTitle, "asset" to asseId,
                    "category" to videoCategory, "adDuration" to totalAdDuration.toString(), "ad" to "preroll",
                )
            )
        }
        streamingAnalytics.notifyPlay()
    }

    fun trackAdPause() = streamingAnalytics.notifyPause()

    fun trackAdComplete() = streamingAnalytics.notifyEnd()
}
