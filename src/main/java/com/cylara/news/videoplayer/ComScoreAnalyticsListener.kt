/*
 * Drives comScore's streaming analytics from player events. Each play sets the video's metadata
 * first and then notifies play. A pause is notified unless playback has ended, and the end is
 * notified from the state change.
 */
package com.cylara.news.videoplayer

import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import com.cylara.news.analytics.comscore.ComScoreManager

/** Reports the content's play, pause and end to comScore, labelled with the video. */
@UnstableApi
class ComScoreAnalyticsListener(
    private val comScoreManager: ComScoreManager,
    private val player: ExoPlayer,
    private val videoConfig: VideoConfig,
) : AnalyticsListener {

    override fun onIsPlayingChanged(eventTime: AnalyticsListener.EventTime, isPlaying: Boolean) {
        val streaming = comScoreManager.streamingAnalytics
        if (isPlaying) {
            streaming.setMetadata(mapOf("title" to videoConfig.title, "category" to videoConfig.videoCategory,
                "live" to videoConfig.isLive.toString(), "duration" to player.duration.toString()))
            streaming.notifyPlay()
        } else if (player.playbackState != Player.STATE_ENDED) {
            streaming.notifyPause()
        }
    }

    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
        if (state == Player.STATE_ENDED) comScoreManager.streamingAnalytics.notifyEnd()
    }
}
