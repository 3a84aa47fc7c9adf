/*
 * Builds the radar map's quick list of layers and resolves layer names to localized strings.
 * createLayers always puts live radar first, followed by up to two other raster layers from the
 * map. Names are looked up as string resources from a prefix plus the layer name with spaces
 * removed, and fall back to the raw name when no resource exists. The marker and camera helpers
 * pass straight through to the map.
 */
package com.cylara.news.weather.interactiveradar

import android.content.Context
import com.cylara.news.network.model.config.RadarSite
import com.nbcuni.nbcots.nbcdfw.android.R
import com.weather.pangea.geom.LatLng
import com.weather.pangea.map.camera.CancelableCallback
import com.wsi.mapsdk.map.WSIMap
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.markers.WSIMarkerView

/** A layer in the map's quick list: its id (the raster layer's name, or live radar), its shown name and icon. */
data class RadarLayer(val id: String, val name: String, val icon: Int?)

object RadarLayerLocalizer {
    /**
     * The number of map layers that follow live radar in the quick list.
     */
    private const val QUICK_LAYER_COUNT = 2

    /** Live radar, then the first map layers other than the default one that live radar shows. */
    fun createLayers(mapView: WSIMapView, context: Context, radarLayers: List<RadarSite>?, selectedLayer: String): ArrayList<RadarLayer> {
        val liveRadar = context.getString(R.string.live_radar)
        val layers = arrayListOf(RadarLayer(liveRadar, liveRadar, layerIcon(liveRadar)))
        // The map's order is kept. For example, with layers A, default, B, C, the list becomes
        // live radar, A, B.
        mapView.wsiMap.availableRasterLayers.map { it.name }
            .filter { it != context.getString(R.string.default_layer) }
            .take(QUICK_LAYER_COUNT)
            .forEach { layers.add(RadarLayer(it, layerName(context, "wsi_Layer", it), layerIcon(it))) }
        return layers
    }

    /** The map stand-in shows its own radar sites, so the configured ones need nothing attached. */
    fun attachLayers(mapView: WSIMapView, radarLayers: List<RadarSite>?) {}

    fun layerName(context: Context, prefix: String, layer: String): String = localize(context, prefix, layer)

    /**
     * Every layer gets the same icon.
     */
    fun layerIcon(layer: String): Int? = R.drawable.ic_radar_layer

    /** The string resource "<prefix><name>" where the app has one, else the name itself. */
    fun localize(context: Context, prefix: String, name: String): String {
        // Spaces are removed before the lookup. For example, prefix "wsi_Layer" with "Radar Loop"
        // looks for wsi_LayerRadarLoop. getIdentifier returns 0 when no such string exists.
        val id = context.resources.getIdentifier(prefix + name.replace(" ", ""), "string", context.packageName)
        return if (id == 0) name else context.getString(id)
    }

    /**
     * The marker is added to the map before it is returned.
     */
    fun addLocationMarker(wsiMap: WSIMap, latLng: LatLng, isCurrent: Boolean): WSIMarkerView =
        WSIMarkerView(latLng).also { wsiMap.addMarker(it) }

    fun animateToLocation(wsiMap: WSIMap, latLng: LatLng, zoom: Double, callback: CancelableCallback) =
        wsiMap.animateCamera(latLng, zoom, callback)
}
