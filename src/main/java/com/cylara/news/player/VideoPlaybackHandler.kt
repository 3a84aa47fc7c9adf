package com.cylara.news.player

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.cylara.news.analytics.adobe.VideoEvent
import com.cylara.news.videoplayer.view.NbcPlayerView

import java.lang.ref.WeakReference

/**
 * [Handler] to track video playback analytics
 */
class VideoPlaybackHandler(
    view: NbcPlayerView?,
    listener: VideoAnalyticsListener?
) : Handler(Looper.getMainLooper()) {

    /**
     * 0 means nothing reported, 1 means start reported, up to 5.
     */
    private var currentMilestone = 0
    /**
     * Weak references, so queued messages do not keep the view or listener alive.
     */
    private val listenerRef = WeakReference(listener)
    private val viewRef = WeakReference(view)

    override fun handleMessage(msg: Message) {
        val player = viewRef.get()

        // While playing at position 0 it checks again in 2 seconds. Otherwise (playing on, or not playing) it reports
        // the next milestone reached and keeps tracking.
        if (null != player && player.player?.isPlaying == true && player.currentPosition == 0L) {
            sendMessageDelayed(obtainMessage(TRACKING_MSG), TRACK_INTERVAL) // Pause 2 seconds and begin tracking
        } else {
            val totalMilestones = getTotalMilestones(player) // How many milestones are possible within this duration

            // Each message reports only the milestone after the last one reported. Example: last
            // 1, total 3 → reports 25 percentile, then stores 3.
            if (currentMilestone < totalMilestones) {
                ++currentMilestone

                // report the event of the next milestone that was reached
                val event = when (currentMilestone) {
                    1 -> VideoEvent.VIDEO_START
                    2 -> VideoEvent.VIDEO_25_PERCENTILE
                    3 -> VideoEvent.VIDEO_50_PERCENTILE
                    4 -> VideoEvent.VIDEO_75_PERCENTILE
                    else -> VideoEvent.NONE
                }

                listenerRef.get()?.onVideoEvent(event)
                // Jumps to the reached count, so milestones passed in between are never reported.
                currentMilestone = totalMilestones
            }

            sendMessageDelayed(obtainMessage(TRACKING_MSG), TRACK_INTERVAL) // keep tracking
        }
    }

    companion object {
        /**
         * Counts down from 5 over fractions 1.0, 0.75, 0.5, 0.25, 0.0 until position ≥ duration ×
         * fraction. Example: duration 100, position 60 → 3. Position 0 → 1. Null player or
         * duration ≤ 0 → 0.
         */
        private fun getTotalMilestones(player: NbcPlayerView?): Int {
            var possibleMilestones = 0

            if (null != player) {
                val duration = player.duration ?: 0L
                val position = player.currentPosition ?: 0L
                var milestone = 1.0f

                if (duration > 0L) {
                    possibleMilestones = 5
                    while (milestone >= 0.0f) {
                        if (position >= duration * milestone) {
                            break
                        }

                        --possibleMilestones
                        milestone -= 0.25f
                    }
                }
            }
            return possibleMilestones
        }

        /**
         * Delay between two tracking checks.
         */
        private const val TRACK_INTERVAL: Long = 2000L
        /**
         * Message code used for every tracking message.
         */
        const val TRACKING_MSG = 1
    }
}
