/*
 * Declares the persistent settings the app reads and writes. These cover flags, the
 * ongoing-notification interval, device and version data, onboarding state, radar map choices,
 * temperature unit and privacy values. Implementations choose the storage and the defaults;
 * SharedPreferenceStorage keeps everything in one preferences file and returns null from the
 * nullable getters until a value is stored.
 */
package com.cylara.news.core

import kotlinx.coroutines.flow.Flow

/** The app's stored settings and state. */
interface PreferenceStorage {
    var isMockEndpoint: Boolean
    var isOngoingNotificationEnabled: Boolean
    var ongoingNotificationInterval: Int
    var isFahrenheit: Boolean
    var isPlayerEnabled: Boolean
    var autoplayVideosEnabled: Boolean

    fun getDeviceId(): String?
    fun setDeviceId(deviceId: String)
    /**
     * An int rather than a flag: SharedPreferenceStorage stores -1 for "not chosen", 0 for off and
     * 1 for on.
     */
    fun setAutoPlay(autoPlay: Int)
    fun getAutoPlay(): Int
    fun isDevEnvironment(): Boolean
    fun getDisabledFeatures(): Set<String>?
    fun setDisabledFeatures(features: HashSet<String>)
    fun cachedAppVersion(): String?
    fun setUpgradedFromLegacyVersion(upgraded: Boolean)
    /**
     * Records that the running app version is now the cached one.
     */
    fun onAppVersionChanged()
    fun isOnboardingCompleted(): Boolean
    fun setOnboardingCompleted(completed: Boolean)
    fun shouldShowOnboarding(): Boolean
    fun isTestAdsEnabled(): Boolean
    fun getHomePage(): String?
    fun setHomePage(homePage: String)

    fun getSelectedLayer(): String?
    fun setSelectedLayer(layer: String)
    fun getMapType(): String?
    fun setMapType(mapType: String)
    fun getSelectedOverlays(): Set<String>?
    fun setSelectedOverlays(overlays: Set<String>)
    fun radarTimeDisplayMode(): String?
    fun saveRadarTimeDisplayMode(mode: String)
    fun saveGraphType(graphType: String)

    /** The temperature unit: 0 Fahrenheit, 1 Celsius. */
    fun temperatureUnit(): Flow<Int>
    fun setPrivacyOptOut(optOut: Int)
    fun setUsPrivacyString(usPrivacyString: String)
}
