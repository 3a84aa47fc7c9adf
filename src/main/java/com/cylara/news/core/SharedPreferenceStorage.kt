/*
 * Implements PreferenceStorage on a private SharedPreferences file named by the database_name
 * string resource. Every property and getter reads the file on each call, with a fixed default.
 * Every setter writes one key through the KTX edit block, which applies asynchronously to disk but
 * updates memory at once, so a read right after a write sees the new value. The keys are constants
 * in the companion object; the two privacy keys are public.
 */
package com.cylara.news.core

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.cylara.news.core.utils.MarketUtils
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** PreferenceStorage in the app's preference file, the one NbcNews cleans of legacy keys. */
@Singleton
class SharedPreferenceStorage @Inject constructor(@ApplicationContext context: Context) : PreferenceStorage {
    /**
     * Opened once per instance; Android also returns the same SharedPreferences object for the
     * same name within the process.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(context.getString(R.string.database_name), Context.MODE_PRIVATE)

    /**
     * False unless set, in which case ConfigFetchHandler fetches the regular endpoint.
     */
    override var isMockEndpoint: Boolean
        get() = preferences.getBoolean(MOCK_ENDPOINT, false)
        set(value) = preferences.edit { putBoolean(MOCK_ENDPOINT, value) }

    /**
     * Off by default; scheduleOngoingNotificationJob schedules nothing while this is false.
     */
    override var isOngoingNotificationEnabled: Boolean
        get() = preferences.getBoolean(ONGOING_NOTIFICATION, false)
        set(value) = preferences.edit { putBoolean(ONGOING_NOTIFICATION, value) }

    /**
     * Minutes between ongoing-notification runs, 60 when unset; the job turns 60 into 3600000 ms.
     */
    override var ongoingNotificationInterval: Int
        get() = preferences.getInt(ONGOING_NOTIFICATION_INTERVAL, 60)
        set(value) = preferences.edit { putInt(ONGOING_NOTIFICATION_INTERVAL, value) }

    /**
     * Fahrenheit until the user chooses otherwise; temperatureUnit is derived from this.
     */
    override var isFahrenheit: Boolean
        get() = preferences.getBoolean(FAHRENHEIT, true)
        set(value) = preferences.edit { putBoolean(FAHRENHEIT, value) }

    /**
     * Off by default until set.
     */
    override var isPlayerEnabled: Boolean
        get() = preferences.getBoolean(PLAYER_ENABLED, false)
        set(value) = preferences.edit { putBoolean(PLAYER_ENABLED, value) }

    /** The same stored value as setAutoPlay: 1 on, 0 off, -1 (or none) not chosen, which plays automatically. */
    override var autoplayVideosEnabled: Boolean
        get() = preferences.getInt(AUTO_PLAY, -1) != 0
        set(value) = setAutoPlay(if (value) 1 else 0)

    /**
     * Null until setDeviceId has stored a value.
     */
    override fun getDeviceId(): String? = preferences.getString(DEVICE_ID, null)

    override fun setDeviceId(deviceId: String) = preferences.edit { putString(DEVICE_ID, deviceId) }

    /**
     * Stores the int exactly as given. Since only 0 reads back as autoplay off, a stored 5 still
     * counts as enabled.
     */
    override fun setAutoPlay(autoPlay: Int) = preferences.edit { putInt(AUTO_PLAY, autoPlay) }

    /** -1 when never chosen, 0 when videos are not to start by themselves. */
    override fun getAutoPlay(): Int = preferences.getInt(AUTO_PLAY, -1)

    /**
     * There is no setter here; returns false whenever the key was never written.
     */
    override fun isDevEnvironment(): Boolean = preferences.getBoolean(DEV_ENVIRONMENT, false)

    /**
     * Returns null, not an empty set, when nothing was ever written; a saved empty set reads back
     * as empty.
     */
    override fun getDisabledFeatures(): Set<String>? = preferences.getStringSet(DISABLED_FEATURES, null)

    override fun setDisabledFeatures(features: HashSet<String>) =
        preferences.edit { putStringSet(DISABLED_FEATURES, features) }

    /**
     * Null until onAppVersionChanged records a version for the first time.
     */
    override fun cachedAppVersion(): String? = preferences.getString(APP_VERSION, null)

    override fun setUpgradedFromLegacyVersion(upgraded: Boolean) =
        preferences.edit { putBoolean(UPGRADED_FROM_LEGACY, upgraded) }

    /**
     * Stores the version name MarketUtils reports, so cachedAppVersion returns it from then on.
     */
    override fun onAppVersionChanged() = preferences.edit { putString(APP_VERSION, MarketUtils.getVersionName()) }

    /**
     * False until setOnboardingCompleted(true) is called.
     */
    override fun isOnboardingCompleted(): Boolean = preferences.getBoolean(ONBOARDING_COMPLETED, false)

    override fun setOnboardingCompleted(completed: Boolean) =
        preferences.edit { putBoolean(ONBOARDING_COMPLETED, completed) }

    /**
     * There is no setter here; returns false whenever the key was never written.
     */
    override fun shouldShowOnboarding(): Boolean = preferences.getBoolean(SHOW_ONBOARDING, false)

    override fun isTestAdsEnabled(): Boolean = preferences.getBoolean(TEST_ADS, false)

    /**
     * Null until setHomePage has stored a value.
     */
    override fun getHomePage(): String? = preferences.getString(HOME_PAGE, null)

    override fun setHomePage(homePage: String) = preferences.edit { putString(HOME_PAGE, homePage) }

    /**
     * Radar map choices: each getter returns null until its setter has stored a value.
     */
    override fun getSelectedLayer(): String? = preferences.getString(SELECTED_LAYER, null)

    override fun setSelectedLayer(layer: String) = preferences.edit { putString(SELECTED_LAYER, layer) }

    override fun getMapType(): String? = preferences.getString(MAP_TYPE, null)

    override fun setMapType(mapType: String) = preferences.edit { putString(MAP_TYPE, mapType) }

    /**
     * Null when no overlays were ever saved.
     */
    override fun getSelectedOverlays(): Set<String>? = preferences.getStringSet(SELECTED_OVERLAYS, null)

    override fun setSelectedOverlays(overlays: Set<String>) = preferences.edit { putStringSet(SELECTED_OVERLAYS, overlays) }

    override fun radarTimeDisplayMode(): String? = preferences.getString(RADAR_TIME_DISPLAY_MODE, null)

    override fun saveRadarTimeDisplayMode(mode: String) = preferences.edit { putString(RADAR_TIME_DISPLAY_MODE, mode) }

    override fun saveGraphType(graphType: String) = preferences.edit { putString(GRAPH_TYPE, graphType) }

    /**
     * A flow with a single value, read when this is called: 0 for Fahrenheit, 1 otherwise. It does
     * not emit again when isFahrenheit changes, so callers must call again to see a new unit.
     */
    override fun temperatureUnit(): Flow<Int> = flowOf(if (isFahrenheit) 0 else 1)

    /** Tells the listener of each key written; the preferences hold it weakly, so the caller keeps it. */
    fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        preferences.registerOnSharedPreferenceChangeListener(listener)

    /**
     * Must receive the same listener instance that was registered, or nothing is removed.
     */
    fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        preferences.unregisterOnSharedPreferenceChangeListener(listener)

    /**
     * Stored exactly as given; the key constant is public, so other classes can refer to this
     * entry.
     */
    override fun setPrivacyOptOut(optOut: Int) = preferences.edit { putInt(PRIVACY_OPT_OUT, optOut) }

    override fun setUsPrivacyString(usPrivacyString: String) =
        preferences.edit { putString(US_PRIVACY_STRING, usPrivacyString) }

    /**
     * These are the stored key names; renaming one loses the value saved under the old name.
     */
    companion object {
        private const val MOCK_ENDPOINT = "mock_endpoint"
        private const val ONGOING_NOTIFICATION = "ongoing_notification"
        private const val ONGOING_NOTIFICATION_INTERVAL = "ongoing_notification_interval"
        private const val DEVICE_ID = "device_id"
        /**
         * setAutoPlay and autoplayVideosEnabled both write this one int key, so the two always
         * agree.
         */
        private const val AUTO_PLAY = "auto_play_videos"
        private const val DISABLED_FEATURES = "disabled_features"
        private const val APP_VERSION = "app_version"
        private const val UPGRADED_FROM_LEGACY = "upgraded_from_legacy"
        private const val ONBOARDING_COMPLETED = "onboarding_completed"
        private const val SHOW_ONBOARDING = "show_onboarding"
        private const val TEST_ADS = "test_ads"
        private const val HOME_PAGE = "home_page"
        private const val DEV_ENVIRONMENT = "dev_environment"
        private const val FAHRENHEIT = "fahrenheit"
        private const val PLAYER_ENABLED = "player_enabled"
        /**
         * Public, unlike the other keys, so other classes can use the same key.
         */
        const val PRIVACY_OPT_OUT = "privacy_opt_out"
        const val US_PRIVACY_STRING = "us_privacy_string"
        /**
         * Upper-case keys are the exact stored names; changing their case reads a different entry.
         */
        private const val SELECTED_LAYER = "SELECTED_LAYER"
        private const val MAP_TYPE = "MAP_TYPE"
        private const val SELECTED_OVERLAYS = "SELECTED_OVERLAYS"
        private const val RADAR_TIME_DISPLAY_MODE = "radar_time_display_mode"
        private const val GRAPH_TYPE = "graph_type"
    }
}
