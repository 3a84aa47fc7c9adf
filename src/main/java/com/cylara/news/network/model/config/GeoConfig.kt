/*
 * Holds a place's coordinates, ZIP code, ad unit prefix, region and name in private fields read
 * through accessor functions. All are nullable, so absent JSON keys read back as null.
 */
package com.cylara.news.network.model.config

import kotlinx.serialization.Serializable

@Serializable
data class GeoConfig(
    private val latitude: Double? = null,
    private val longitude: Double? = null,
    private val zipCode: String? = null,
    private val adUnitPrefix: String? = null,
    private val region: String? = null,
    private val name: String? = null,
) {
    fun latitude() = latitude
    fun longitude() = longitude
    fun zipCode() = zipCode
    fun adUnitPrefix() = adUnitPrefix
    fun region() = region
    fun name() = name
}
