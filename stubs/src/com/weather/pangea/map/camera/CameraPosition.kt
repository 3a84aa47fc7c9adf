// Stand-in for the weather map SDK, which no registry serves: where the map camera looks and how close.
package com.weather.pangea.map.camera

import com.weather.pangea.geom.LatLng

data class CameraPosition(val target: LatLng, val zoom: Double)
