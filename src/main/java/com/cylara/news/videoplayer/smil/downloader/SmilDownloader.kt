/*
 * Fetches a SMIL URL with OkHttp on the IO dispatcher and parses it into a SmilDocument.
 * Successful results go into VideoPlaybackCache, so later requests for the same URL are answered
 * from memory. Every outcome reaches onResult exactly once: a document, or null on an HTTP error
 * or exception.
 */
package com.cylara.news.videoplayer.smil.downloader

import android.util.Xml
import com.cylara.news.videoplayer.smil.SmilDocument
import com.cylara.news.videoplayer.smil.SmilMedia
import com.cylara.news.videoplayer.smil.SubtitleTrack
import com.cylara.news.videoplayer.utils.VideoPlaybackCache
import java.io.Reader
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import timber.log.Timber

/** Downloads and parses SMIL documents; the result (null when it fails) is handed on from a background thread. */
class SmilDownloader {

    fun download(url: String, onResult: (SmilDocument?) -> Unit) {
        // A cache hit calls onResult at once on the caller's thread, not on the background thread.
        VideoPlaybackCache.get(url)?.let { return onResult(it) }
        CoroutineScope(Dispatchers.IO).launch {
            val document = try {
                // use closes the response; a non-2xx status gives null.
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (response.isSuccessful) parse(response.body!!.charStream(), url) else null
                }
            } catch (e: Exception) {
                // Network and parse errors alike end here and yield null.
                Timber.e(e, "SMIL download failed: %s", url)
                null
            }
            // Only parsed documents are cached, so a failure is retried on the next call.
            document?.let { VideoPlaybackCache.put(url, it) }
            onResult(document)
        }
    }

    companion object {
        private val client = OkHttpClient()

        /** Reads the `<video>`/`<ref>` and `<textstream>` elements; their src is resolved against the document's URL. */
        fun parse(reader: Reader, baseUrl: String): SmilDocument {
            val document = SmilDocument()
            val parser = Xml.newPullParser().apply { setInput(reader) }
            // Walks all events; only start tags carrying src are used.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                // Relative sources resolve against the document's URL, e.g. "clip.m3u8" in
                // ".../v/doc.smil" gives ".../v/clip.m3u8".
                val src = parser.getAttributeValue(null, "src")?.let { URI(baseUrl).resolve(it).toString() } ?: continue
                when (parser.name) {
                    "video", "ref" -> if (document.sequence == null) {
                        document.sequence = SmilMedia().apply { this.url = src }
                        document.media = document.sequence
                    }
                    "textstream" -> (document.subtitles ?: ArrayList<SubtitleTrack>().also { document.subtitles = it })
                        .add(SubtitleTrack(src, parser.getAttributeValue(null, "type"), parser.getAttributeValue(null, "lang")))
                }
            }
            return document
        }
    }
}
