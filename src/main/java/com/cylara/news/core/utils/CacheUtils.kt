/*
 * Holds one location in process memory; it starts as null and is lost when the process ends.
 */
package com.cylara.news.core.utils

import com.cylara.news.network.model.config.GeoConfig

/** The location the user last picked, kept for the ads' location targeting. */
object CacheUtils {
    private var savedLocation: GeoConfig? = null

    fun getSavedLocation(): GeoConfig? = savedLocation

    fun setSavedLocation(location: GeoConfig?) {
        savedLocation = location
    }
}
