/*
 * Keeps the most recently stored configuration in memory and exposes parts of it.
 * ConfigFetchHandler calls update when a fetch brings a changed config. Until the first update,
 * every accessor returns a fallback: null, false, an empty string, or a default Config or
 * WeatherConfig. formatTitle leaves out a missing station, so "NBA" becomes "nba". getTabName
 * reads the first tab bar item that has sub tabs and returns an empty string for an index outside
 * it.
 */
package com.cylara.news.config

import com.cylara.news.network.model.config.Config
import com.cylara.news.network.model.config.ConfigValues
import com.cylara.news.network.model.config.GeoConfig
import com.cylara.news.network.model.config.StationConfig
import com.cylara.news.network.model.config.TopNavItem
import com.cylara.news.network.model.config.WeatherConfig
import com.cylara.news.network.model.config.VideoAdConfig
import javax.inject.Inject
import javax.inject.Singleton

/** Holds the configuration ConfigFetchHandler fetched last and answers questions about it. */
@Singleton
class ConfigUtils @Inject constructor() {
    /**
     * Null until the first update, and replaced as a whole each time; this is the class's only
     * state.
     */
    private var config: Config? = null

    fun update(newConfig: Config) {
        config = newConfig
    }

    fun isConfigLoaded(): Boolean = config != null

    /**
     * Never returns null: before any update, each call returns a new default Config.
     */
    fun currentConfig(): Config = config ?: Config()

    /**
     * A missing level anywhere in the feature flags counts as not forcing.
     */
    fun shouldForceNavigate(): Boolean = config?.featureFlags?.splashFlag?.forceNavigate ?: false

    val tabBarItems: List<TopNavItem>? get() = config?.tabBarItems

    fun isAdsEnabled(): Boolean = config?.adsEnabled ?: false

    fun stationConfig(): StationConfig? = config?.station

    fun marketConfig(): GeoConfig? = config?.market

    fun locationConfig(): GeoConfig? = config?.location

    /**
     * Returns an empty string when no config is loaded or it has no ad source.
     */
    fun adSource(): String = config?.adSource.orEmpty()

    /**
     * Falls back to a default WeatherConfig, so callers never get null.
     */
    fun weatherConfig(): WeatherConfig = config?.weather ?: WeatherConfig()

    fun getDefaultRadarLayer(): String? = config?.weather?.defaultRadarLayer
    fun getAppName(): String = config?.appName.orEmpty()

    fun getVideoAdConfig(): VideoAdConfig? = config?.videoAdConfig

    fun getConfigValues(): ConfigValues? = config?.configValues

    /** How long (minutes) a page stays fresh while it is away. */
    val refreshInterval: Int? get() = config?.configValues?.refreshInterval

    /**
     * Comes from a default Config when nothing is loaded.
     */
    fun getCacheDuration(): Long = currentConfig().cacheDuration

    /** An analytics page title: the station's call letters and the title, e.g. "wcyl:nba". */
    fun formatTitle(title: String): String = listOfNotNull(stationConfig()?.callLetters(), title).joinToString(":").lowercase()

    /** The title of the sub tab at position ("0", "1", …) of the tab bar item that has sub tabs. */
    fun getTabName(position: String): String =
        tabBarItems?.firstNotNullOfOrNull { it.items }?.getOrNull(position.toInt())?.title.orEmpty()
}
