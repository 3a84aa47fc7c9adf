/*
 * A callback with no arguments for the player reaching its video's end.
 */
package com.cylara.news.videoplayer

/** Told when the player's video has played to its end. */
interface VideoCompletionListener {
    fun onVideoComplete()
}
