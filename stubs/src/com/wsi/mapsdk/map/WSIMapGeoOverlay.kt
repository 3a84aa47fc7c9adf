// Stand-in for the weather map SDK, which no registry serves: geo overlays that can be turned on and off, and the details behind a callout.
package com.wsi.mapsdk.map

import android.os.Handler
import android.os.Looper

class WSIMapGeoOverlay(val name: String) {
    private var turnedOn = false

    fun isTurnedOn(mapView: WSIMapView): Boolean = turnedOn

    fun turnOnOverlay(mapView: WSIMapView) {
        turnedOn = true
    }

    fun turnOffOverlay(mapView: WSIMapView) {
        turnedOn = false
    }
}

/** What a callout shows: the names of the geo overlays at the tapped point. */
class WSIMapCalloutInfoList(val names: List<String>)

/** The stand-in holds no details beyond the callout's own list, so a fetch completes on the next main-thread turn. */
class WSIMapCalloutDetailProvider {
    private val handler = Handler(Looper.getMainLooper())

    fun fetchDetailsFor(calloutInfoList: WSIMapCalloutInfoList, listener: ChangeListener) {
        handler.post { listener.detailsUpdated() }
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }

    interface ChangeListener {
        fun detailsUpdated()
    }
}
