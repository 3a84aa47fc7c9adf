/*
 * Models the configuration JSON. Nested blocks are nullable and scalars have defaults, so an
 * absent key yields null, false, an empty string or the default cacheDuration of 300 000 ms, which
 * is five minutes.
 */
package com.cylara.news.network.model.config

import kotlinx.serialization.Serializable

/** The app's remote configuration, fetched at start (ConfigFetchHandler). */
@Serializable
data class Config(
    val featureFlags: FeatureFlags? = null,
    val configurations: Configurations? = null,
    val station: StationConfig? = null,
    val market: GeoConfig? = null,
    val location: GeoConfig? = null,
    val tabBarItems: List<TopNavItem>? = null,
    val adsEnabled: Boolean = false,
    val adSource: String = "",
    val weather: WeatherConfig? = null,
    val appName: String = "",
    val videoAdConfig: VideoAdConfig? = null,
    val configValues: ConfigValues? = null,
    /** How long (ms) a scoreboard stays fresh while its screen is away. */
    val cacheDuration: Long = 300_000,
)

@Serializable
data class FeatureFlags(val splashFlag: SplashFlag? = null, val watchPlayerFlag: WatchPlayerFlag? = null)

/** Whether the Watch player starts muted. */
@Serializable
data class WatchPlayerFlag(val enabled: Boolean? = null)

/**
 * forceNavigate defaults to false, but enabled stays null when absent, so callers must decide what
 * a missing enabled flag means.
 */
@Serializable
data class SplashFlag(val enabled: Boolean? = null, val forceNavigate: Boolean = false)

@Serializable
data class Configurations(val urls: Urls? = null, val assets: Assets? = null)

@Serializable
data class Assets(val fastLogo: String? = null)

@Serializable
data class Urls(
    val generalFeedback: String? = null,
    val privacyPolicy: String? = null,
    val termsOfService: String? = null,
    val adSolutions: String? = null,
    val caNotice: String? = null,
    val closedCaptioningFaq: String? = null,
)

/**
 * The fields are private and are read through the accessor functions below.
 */
@Serializable
data class StationConfig(private val callLetters: String? = null, private val stationType: String? = null) {
    fun callLetters() = callLetters
    fun stationType() = stationType
}

/** The video pre-roll's ad network. */
@Serializable
data class VideoAdConfig(val networkId: Int? = null)

/** Numbers the app is tuned with: pre-roll length bounds (s) and how long a page stays fresh (minutes). */
@Serializable
data class ConfigValues(val minAdDuration: Int? = null, val maxAdDuration: Int? = null, val refreshInterval: Int? = null)
