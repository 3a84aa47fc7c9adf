/*
 * Reports pre-roll ad playback to the comScore streaming library through one StreamingAnalytics
 * instance, and keeps the latest consent status passed to updateConsent. An ad start sets the
 * clip's metadata only when the ad is not resuming, and then signals play. Pause and complete
 * signal pause and end on the same instance, so the calls for one ad go: start, any pauses and
 * resumed starts, then complete.
 */
package com.cylara.news.analytics.comscore

import com.comscore.streaming.StreamingAnalytics
import javax.inject.Inject
import javax.inject.Singleton

/** The audience-measurement (comScore) side of analytics: video and pre-roll playback, and the consent it carries. */
@Singleton
class ComScoreManager @Inject constructor() {
    /**
     * There is one instance for the whole singleton, so every notify call for every ad goes to the
     * same session object.
     */
    val streamingAnalytics = StreamingAnalytics()

    /** The consent status the measurements carry, as the consent SDK reported it (-1 before any answer). */
    var consent: Int = -1
        private set

    fun updateConsent(status: Int) {
        consent = status
    }

    fun trackAdStart(
        networkId: String,
        contentTitle: String,
        assetId: String,
        videoCategory: String,
        totalAdDuration: Long,
        resumed: Boolean,
    ) {
        // A resumed ad keeps the metadata from its first start; only play is signalled again.
        if (!resumed) {
            streamingAnalytics.setMetadata(
                mapOf(
                    "network" to networkId, "title" to contentTitle, "asset" to assetId,
                    "category" to videoCategory, "adDuration" to totalAdDuration.toString(), "ad" to "preroll",
                )
            )
        }
        streamingAnalytics.notifyPlay()
    }

    fun trackAdPause() = streamingAnalytics.notifyPause()

    fun trackAdComplete() = streamingAnalytics.notifyEnd()
}
