/*
 * Builds ad configurations for the two ad server environments and caches one per environment in a
 * process-wide map, so each environment's config is created at most once. Callers go through
 * getConfig, which looks up or creates the entry through the extension on the environment enum.
 */
package com.cylara.news.videoplayer.ads

import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.utils.MarketUtils

object FwConfigProvider {
    /**
     * Keyed by environment, so it holds at most two entries.
     */
    private val configCache = mutableMapOf<FwEnvironment, AdsConfig>()

    fun getConfig(fwEnvironment: FwEnvironment, preferenceStorage: PreferenceStorage): AdsConfig {
        return fwEnvironment.getOrCreateConfig(preferenceStorage)!!
    }

    private fun createConfig(networkId: Int, siteSectionId: Int, videoAssetId: Int, preferenceStorage: PreferenceStorage): AdsConfig {
        return AdsConfig(
            "https://5d4a1.v.fwmrm.net/",
            networkId,
            siteSectionId,
            videoAssetId,
            getPlayerProfile(networkId)
        )
    }

    // Profile name has the form "<networkId>:ots_android" or "<networkId>:ots_telemundo_android"
    private fun getPlayerProfile(networkId: Int): String {
        return "$networkId:ots" + (if (MarketUtils.isTelemundo()) "_telemundo_" else "_") + "android"
    }

    private fun FwEnvironment.getOrCreateConfig(preferenceStorage: PreferenceStorage): AdsConfig? {
        return configCache.getOrPut(this) {
            when(this) {
                FwEnvironment.DEV -> createConfig(382113, 74606048, 74605864, preferenceStorage)
                // For example, PROD gives the player profile "382114:ots_android" outside
                // Telemundo.
                FwEnvironment.PROD -> createConfig(382114, 75666126, 75666164, preferenceStorage)
            }
        }
    }

    enum class FwEnvironment {
        DEV,
        PROD
    }
}
