/*
 * Lets several radar components receive one map's raster-layer events. The registry is the single
 * delegate set on the map, and each override forwards its event unchanged to every registered
 * listener in registration order.
 */
package com.cylara.news.weather.interactiveradar

import com.wsi.mapsdk.map.WSIMapDelegate
import com.wsi.mapsdk.map.WSIMapRasterLayer
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode
import com.wsi.mapsdk.map.WSIRasterLayerLoopTimes

/** A listener of the map's raster-layer events; it overrides the ones it needs. */
interface RadarEventListener : WSIMapDelegate

/** The map's one delegate, handing each raster-layer event to every registered listener. */
class MapListenerRegistry : WSIMapDelegate {
    /**
     * A LinkedHashSet keeps the registration order and ignores a second registration of the same
     * listener.
     */
    private val listeners = LinkedHashSet<RadarEventListener>()

    fun register(listener: RadarEventListener) {
        listeners.add(listener)
    }

    fun unregister(listener: RadarEventListener) {
        listeners.remove(listener)
    }

    fun clear() {
        listeners.clear()
    }

    /**
     * The loop runs over a copy of the listeners, so a listener can register or unregister during
     * an event without breaking it. Such changes take effect from the next event.
     */
    private fun each(event: (RadarEventListener) -> Unit) = listeners.toList().forEach(event)

    override fun onActiveRasterLayerChanged(rasterLayer: WSIMapRasterLayer) = each { it.onActiveRasterLayerChanged(rasterLayer) }

    override fun onActiveRasterLayerDataDisplayModeChanged(mode: WSIMapRasterLayerDataDisplayMode?) =
        each { it.onActiveRasterLayerDataDisplayModeChanged(mode) }

    override fun onActiveRasterLayerTimeDisplayModeChanged(displayMode: WSIMapRasterLayerTimeDisplayMode) =
        each { it.onActiveRasterLayerTimeDisplayModeChanged(displayMode) }

    override fun onActiveRasterLayerTilesFrameChanged(
        playIndex: Int,
        totalPlaySteps: Int,
        playTimeMilli: Long,
        imageTimeMilli: Long,
        loopTimes: WSIRasterLayerLoopTimes?,
    ) = each { it.onActiveRasterLayerTilesFrameChanged(playIndex, totalPlaySteps, playTimeMilli, imageTimeMilli, loopTimes) }

    /**
     * The spelling of this name follows the WSIMapDelegate method, and the override must match it
     * exactly.
     */
    override fun onActveRasterLayerLoopTimesChanged(times: WSIRasterLayerLoopTimes?) = each { it.onActveRasterLayerLoopTimesChanged(times) }
}
