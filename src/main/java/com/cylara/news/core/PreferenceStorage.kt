package com.cylara.news.core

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
    fun setAutoPlay(autoPlay: Int)
    fun getAutoPlay(): Int
    fun isDevEnvironment(): Boolean
    fun getDisabledFeatures(): Set<String>?
    fun setDisabledFeatures(features: HashSet<String>)
    fun cachedAppVersion(): String?
    fun setUpgradedFromLegacyVersion(upgraded: Boolean)
    fun onAppVersionChanged()
    fun isOnboardingCompleted(): Boolean
    fun setOnboardingCompleted(completed: Boolean)
    fun shouldShowOnboarding(): Boolean
    fun isTestAdsEnabled(): Boolean
    fun getHomePage(): String?
    fun setHomePage(homePage: String)
    fun setPrivacyOptOut(optOut: Int)
    fun setUsPrivacyString(usPrivacyString: String)
}
