/*
 * Maps a null or blank region code to "national" and returns any other code unchanged.
 */
package com.cylara.news.weather.forecast

/** The ad-targeting region for a market's region code. */
object RegionMapper {
    fun map(region: String?): String = if (region.isNullOrBlank()) "national" else region
}
