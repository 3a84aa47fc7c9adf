/*
 * A process-wide map from SMIL URL to parsed document. It is synchronized because SmilDownloader
 * writes from an IO thread while callers read from theirs. Entries stay until clear().
 */
package com.cylara.news.videoplayer.utils

import com.cylara.news.videoplayer.smil.SmilDocument

/** The SMIL documents downloaded by URL; a new player clears it, so its streams are resolved afresh. */
object VideoPlaybackCache {
    private val documents = HashMap<String, SmilDocument>()

    @Synchronized
    fun get(url: String): SmilDocument? = documents[url]

    @Synchronized
    fun put(url: String, document: SmilDocument) {
        documents[url] = document
    }

    @Synchronized
    fun clear() = documents.clear()
}
