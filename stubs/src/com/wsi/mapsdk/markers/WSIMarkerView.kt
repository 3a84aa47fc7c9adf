// Stand-in for the weather map SDK, which no registry serves: a marker placed on the map; nothing is drawn.
package com.wsi.mapsdk.markers

import com.weather.pangea.geom.LatLng
import com.weather.pangea.model.overlay.Icon

class WSIMarkerView(val position: LatLng) {
    var icon: Icon? = null
        private set

    fun setIcon(icon: Icon) {
        this.icon = icon
    }
}
