// Stand-in for the comScore streaming analytics SDK, which no registry serves: keeps the session's state and labels.
package com.comscore.streaming

/** Measures one stream: a playback session with its labels, and its play, pause and end. */
class StreamingAnalytics {
    /**
     * Calls are only recorded here; the real SDK reports them for measurement.
     */
    var sessionCount: Int = 0
        private set
    var state: String = "idle"
        private set
    val metadata = mutableMapOf<String, String>()

    fun createPlaybackSession() {
        sessionCount++
        state = "idle"
        metadata.clear()
    }

    fun setMetadata(labels: Map<String, String>) {
        metadata.putAll(labels)
    }

    fun notifyPlay() {
        state = "playing"
    }

    fun notifyPause() {
        state = "paused"
    }

    fun notifyEnd() {
        state = "ended"
    }
}
