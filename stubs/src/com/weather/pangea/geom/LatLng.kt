// Stand-in for the weather map SDK, which no registry serves: a latitude/longitude pair on the map.
package com.weather.pangea.geom

data class LatLng(val latitude: Double, val longitude: Double)
