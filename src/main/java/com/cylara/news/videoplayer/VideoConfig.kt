/*
 * Holds one video's metadata, ad request and stream source. It derives the FreeWheel ad URL and
 * decides whether the source is played directly or read as SMIL.
 */
package com.cylara.news.videoplayer

import com.cylara.news.videoplayer.ads.AdRequestParams

/**
 * What the player knows of a video: its description for analytics, its ad request and its stream. videoPlayList is
 * the video's source: an m3u8 playlist is played directly (m3u8Url), any other address is a SMIL document (smilUrl).
 */
class VideoConfig(
    val seasonNumber: String?,
    val series: String?,
    val title: String,
    val thumbnailUrl: String,
    val isLive: Boolean,
    val videoCategory: String,
    val description: String,
    val isTablet: Boolean,
    val adRequestParams: AdRequestParams,
    val isCcpaConsented: Boolean,
    val league: String,
    val videoPlayList: String?,
    val shareUrl: String = "",
) {
    val adConfig: AdRequestParams get() = adRequestParams
    val networkObjectId: String get() = adRequestParams.videoId
    /**
     * The query is ignored when testing the suffix, e.g. "a/b.m3u8?t=1" counts as m3u8. Null stays
     * null.
     */
    val m3u8Url: String? = videoPlayList?.takeIf { it.substringBefore('?').endsWith(".m3u8") }
    /**
     * Empty when the source is m3u8 or absent, so only one of the two addresses is ever non-empty.
     */
    val smilUrl: String get() = if (m3u8Url == null) videoPlayList.orEmpty() else ""

    /** The FreeWheel pre-roll request for this video. */
    val adUrl: String
        get() = with(adRequestParams) {
            "${adsConfig.serverUrl}ad/g/1?nw=${adsConfig.networkId}&prof=${adsConfig.playerProfile}" +
                "&csid=$siteSection&caid=$videoId&vdur=${duration ?: 0}&mind=$minAdDuration&maxd=$maxAdDuration"
        }
}
