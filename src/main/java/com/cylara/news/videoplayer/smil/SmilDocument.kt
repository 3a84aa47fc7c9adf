/*
 * Plain holders that SmilDownloader.parse fills while reading a SMIL document.
 */
package com.cylara.news.videoplayer.smil

/**
 * A video's SMIL document: the media it names and the sequence the player plays (the `<video>` of its `<seq>`), and
 * the sidecar subtitles (`<textstream>`).
 */
class SmilDocument {
    var media: SmilMedia? = null
    /**
     * Points to the same object as media when set by the parser.
     */
    var sequence: SmilMedia? = null
    /**
     * Stays null when the document has no textstream.
     */
    var subtitles: ArrayList<SubtitleTrack>? = null
}

/** A stream's address. */
class SmilMedia {
    var url: String? = null
}

class SubtitleTrack(val url: String?, val mimeType: String?, val language: String?)
