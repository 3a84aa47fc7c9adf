/*
 * Builds analytics strings: the page a video is reported under, empty when it has neither url nor
 * sourceId, and pipe- or colon-joined display and page names.
 */
package com.cylara.news.analytics.adobe

import com.cylara.news.network.model.VideoItem

/**
 * buildPageName puts parentName first even though it is the last parameter: ("123", "home", "top",
 * "news") gives "news:home:top:123".
 */
object AnalyticsHelper {
    /** The page a video is reported under: its own page, else its stream's source. */
    fun getVideoUrl(video: VideoItem): String = video.url ?: video.sourceId.orEmpty()

    /** The display property of a clicked item: "name|kind|count|section". */
    fun buildDisplayProperty(name: String, kind: String, count: String, section: String): String =
        listOf(name, kind, count, section).joinToString("|")

    /** A page name: "parent:entry point:subsection:content". */
    fun buildPageName(contentId: String, entryPoint: String, subsection: String, parentName: String): String =
        listOf(parentName, entryPoint, subsection, contentId).joinToString(":")
}
