// Stand-in for the weather map SDK, which no registry serves: a raster layer the map can show, how far it reaches into the past and future, and its legend.
package com.wsi.mapsdk.map

class WSIMapRasterLayer(
    val name: String,
    val pastMilli: Long,
    val futureMilli: Long,
    val stepMilli: Long,
    private val legendName: String?,
) {
    fun hasPast(): Boolean = pastMilli > 0

    fun hasFuture(): Boolean = futureMilli > 0

    /** The stand-in keeps one legend per layer, whatever the time display mode. */
    fun getLegendName(mode: WSIMapRasterLayerTimeDisplayMode?, forMap: Boolean): String? = legendName

    override fun toString(): String = name
}

/** The frames a raster layer plays: the first, the one at the current time, the last and the step between them. */
data class WSIRasterLayerLoopTimes(
    val startMilli: Long,
    val endMilli: Long,
    val nowStartMilli: Long,
    val stepMilli: Long,
    val pastFutureMode: String,
)

enum class WSIMapRasterLayerTimeDisplayMode { PAST, FUTURE, PAST_FUTURE }

enum class WSIMapRasterLayerDataDisplayMode { LOOPING, STATIC }

enum class WSIMapSelectMode { FLOOR }

enum class WSIMapType(val title: String) {
    LIGHT("Light"),
    DARK("Dark"),
    SATELLITE_DARK("Satellite"),
}
