/*
 * Fans analytics events out to a list of kits, and the interface's session hooks do nothing by
 * default. The dispatcher also wraps common video events with fixed event names and attribute
 * keys.
 */
package com.cylara.news.analytics

import com.cylara.news.network.model.NewsFeedItem
import com.cylara.news.network.model.VideoItem
import javax.inject.Inject
import javax.inject.Singleton

/** A destination for the app's analytics events. */
interface AnalyticsKit {
    fun track(event: String, attributes: Map<String, String?>)

    /** A page's session begins, ends, or is dropped; kits without sessions ignore these. */
    fun start() {}

    fun stop() {}

    fun reset() {}
}

/** Hands every analytics event to each kit the app added. */
@Singleton
class AnalyticsDispatcher @Inject constructor() {
    /**
     * Kits receive events in the order they were added; when no kit has been added, every event is
     * dropped.
     */
    val kits = mutableListOf<AnalyticsKit>()

    fun dispatch(event: String, attributes: Map<String, String?> = emptyMap()) {
        kits.forEach { it.track(event, attributes) }
    }

    /** Runs an action on each kit. */
    fun dispatch(action: (AnalyticsKit) -> Any?) {
        kits.forEach { action(it) }
    }

    /** Begins the kits' session for a page showing item. */
    fun start(item: NewsFeedItem?) {
        // A null item sends kind as null, and this event goes out before the kits' sessions start.
        dispatch("page_start", mapOf("kind" to item?.kind?.name))
        kits.forEach { it.start() }
    }

    /** Events are handed to the kits as they come, so none wait to be flushed. */
    fun flush() {}

    /**
     * Unlike start, this sends no event.
     */
    fun stop() = kits.forEach { it.stop() }

    fun trackPlay(video: VideoItem) = dispatch("video_play", mapOf("id" to video.id, "url" to video.url, "title" to video.title))

    fun trackPause() = dispatch("video_pause")

    fun trackVideoEnd() = dispatch("video_end")
}
