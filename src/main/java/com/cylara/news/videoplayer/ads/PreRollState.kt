/*
 * The stages a pre-roll passes through, reported to AdPlayerView's listener.
 */
package com.cylara.news.videoplayer.ads

/** Where a pre-roll is: asked for, playing, paused or resumed, then over (completed) or not to be had (failed). */
enum class PreRollState {
    REQUESTED,
    PLAYING,
    RESUMED,
    PAUSED,
    COMPLETED,
    FAILED,
}
