package com.cylara.news.network.model.config

import com.cylara.news.news.ui.model.AdConfig
import kotlinx.serialization.Serializable

/** The Weather tab's settings: the map key, radar sites, the map-layer sheet's sections and the ad slots by name. */
@Serializable
data class WeatherConfig(
    val wsiSdkKey: String = "",
    val defaultRadarLayer: String? = null,
    val radarLayers: List<RadarSite>? = null,
    val mapLayers: List<MapLayerConfig> = emptyList(),
    val ads: Map<String, AdConfig> = emptyMap(),
)

/** A radar site the map can show: its layer name, site code and type ("mobile" for a storm ranger). */
@Serializable
data class RadarSite(val name: String, val site: String, val type: String)

/** A section of the map-layer sheet: its title, what its entries set ("layer", "overlay" or "mapType") and their names. */
@Serializable
data class MapLayerConfig(val title: String, val type: String, val names: List<String>)
