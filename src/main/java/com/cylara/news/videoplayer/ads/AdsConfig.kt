package com.cylara.news.videoplayer.ads

/** The FreeWheel ad server and ids of one environment (FwConfigProvider). */
data class AdsConfig(
    val serverUrl: String,
    val networkId: Int,
    val siteSectionId: Int,
    val videoAssetId: Int,
    val playerProfile: String,
)

/** One video's pre-roll request. */
data class AdRequestParams(
    val siteSection: String,
    val videoId: String,
    val duration: Int?,
    val notAutoPlay: Boolean,
    val networkId: String,
    val appName: String,
    val packageName: String,
    val contentSource: String,
    val minAdDuration: Double,
    val maxAdDuration: Double,
    val adsConfig: AdsConfig,
)
