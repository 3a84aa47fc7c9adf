/*
 * Forwards the player's play, pause and end changes to AnalyticsManager as "play", "pause" or
 * "complete". Each call carries the content position at that moment and the guide entry's title.
 */
package com.cylara.news.videoplayer

import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.model.room.DefaultFastGuideItemModel

/** Reports the content's play, pause and completion (with the guide entry being played, if any) to analytics. */
@UnstableApi
class AdobeAnalyticsListener(
    private val analyticsManager: AnalyticsManager,
    private val player: ExoPlayer,
    private val playbackRecord: DefaultFastGuideItemModel?,
) : AnalyticsListener {

    override fun onIsPlayingChanged(eventTime: AnalyticsListener.EventTime, isPlaying: Boolean) {
        // The title is null when no guide entry was given.
        analyticsManager.trackPlayback(if (isPlaying) "play" else "pause", player.contentPosition, playbackRecord?.title)
    }

    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
        if (state == Player.STATE_ENDED) analyticsManager.trackPlayback("complete", player.contentPosition, playbackRecord?.title)
    }
}
