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
    /** How long (ms) a scoreboard stays fresh while its screen is away. */
    val cacheDuration: Long = 300_000,
)

@Serializable
data class FeatureFlags(val splashFlag: SplashFlag? = null)

@Serializable
data class SplashFlag(val enabled: Boolean? = null, val forceNavigate: Boolean = false)

@Serializable
data class Configurations(val urls: Urls? = null)

@Serializable
data class Urls(
    val generalFeedback: String? = null,
    val privacyPolicy: String? = null,
    val termsOfService: String? = null,
    val adSolutions: String? = null,
    val caNotice: String? = null,
    val closedCaptioningFaq: String? = null,
)

@Serializable
data class StationConfig(private val callLetters: String? = null, private val stationType: String? = null) {
    fun callLetters() = callLetters
    fun stationType() = stationType
}
