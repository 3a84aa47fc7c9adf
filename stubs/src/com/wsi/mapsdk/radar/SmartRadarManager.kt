// Stand-in for the weather map SDK, which no registry serves: radar sites and their status, shown as markers while smart radar is on.
package com.wsi.mapsdk.radar

import com.weather.pangea.geom.LatLng
import com.wsi.mapsdk.map.WSIMap
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.markers.WSIMarkerView

data class RadarStatus(val site: String, val isOnline: Boolean, val position: LatLng)

class StatusMsg(private val message: String) {
    override fun toString(): String = message
}

/** Knows the status of the stand-in's small set of radar sites until stopped. */
class RadarStatusManager {
    private var stopped = false

    val statuses: List<RadarStatus>
        get() = if (stopped) emptyList() else SITES

    fun stop() {
        stopped = true
    }

    private companion object {
        val SITES = listOf(
            RadarStatus("SITE1", true, LatLng(39.0, -95.0)),
            RadarStatus("SITE2", false, LatLng(35.0, -97.0)),
        )
    }
}

class SmartRadarManager(private val mapView: WSIMapView, private val statusManager: RadarStatusManager) {
    private var listener: OnSmartRadarListener? = null
    private var enabled = false
    private val siteMarkers = ArrayList<WSIMarkerView>()

    /** The raster layer smart radar stands for. */
    var defaultRaster: String? = null
        private set

    fun setDefaultRaster(layerName: String) {
        defaultRaster = layerName
    }

    fun setOnSmartRadarListener(listener: OnSmartRadarListener?) {
        this.listener = listener
        if (enabled) showSites()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (enabled) showSites() else removeSiteMarkers()
    }

    fun stop() {
        enabled = false
        removeSiteMarkers()
    }

    /** Asks the listener whether to show markers, lets it set each site's marker, then reports the statuses. */
    private fun showSites() {
        val listener = listener ?: return
        removeSiteMarkers()
        val map = mapView.wsiMap
        val statuses = statusManager.statuses
        val showMarkers = listener.onShowMarkers(this, map)
        statuses.forEachIndexed { index, status ->
            val marker = WSIMarkerView(status.position)
            // The first site stands for the one driving the live radar.
            if (listener.onSetMarker(marker, status, showMarkers, index == 0) && showMarkers) {
                siteMarkers.add(marker)
                map.addMarker(marker)
            }
        }
        listener.onStatusLoaded(statuses)
    }

    private fun removeSiteMarkers() {
        siteMarkers.forEach(mapView.wsiMap::removeMarker)
        siteMarkers.clear()
    }

    interface OnSmartRadarListener {
        fun onSetMarker(marker: WSIMarkerView, radarStatus: RadarStatus, showMarkers: Boolean, isActive: Boolean): Boolean
        fun onShowMarkerInfo(wsiMapView: WSIMapView, markerView: WSIMarkerView, index: Int)
        fun onStatusChanged(radarStatus: Collection<RadarStatus>)
        fun onStatusError(statusMsg: StatusMsg)
        fun onStatusLoaded(radarStatus: Collection<RadarStatus>)
        fun onShowMarkers(smartRadarManager: SmartRadarManager, wsiMap: WSIMap): Boolean
    }
}
