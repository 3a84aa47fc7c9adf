// Stand-in for the weather map SDK, which no registry serves: the map's state (layers, loop times, frames, modes, overlays, markers, camera); it draws nothing.
package com.wsi.mapsdk.map

import android.os.Handler
import android.os.Looper
import com.weather.pangea.event.CameraChangedEvent
import com.weather.pangea.geom.LatLng
import com.weather.pangea.map.camera.CameraPosition
import com.weather.pangea.map.camera.CancelableCallback
import com.wsi.mapsdk.markers.WSIMarkerView
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

/** Told when the active raster layer, its modes, its loop times or its current frame change. */
interface WSIMapDelegate {
    fun onActiveRasterLayerChanged(rasterLayer: WSIMapRasterLayer) {}
    fun onActiveRasterLayerDataDisplayModeChanged(mode: WSIMapRasterLayerDataDisplayMode?) {}
    fun onActiveRasterLayerTimeDisplayModeChanged(displayMode: WSIMapRasterLayerTimeDisplayMode) {}
    fun onActiveRasterLayerTilesFrameChanged(
        playIndex: Int,
        totalPlaySteps: Int,
        playTimeMilli: Long,
        imageTimeMilli: Long,
        loopTimes: WSIRasterLayerLoopTimes?,
    ) {}
    fun onActveRasterLayerLoopTimesChanged(times: WSIRasterLayerLoopTimes?) {}
}

class WSIMapDataManager {
    var isFastConnection: Boolean = true
}

class WSIMapSettings {
    /** Left, top, right, bottom. */
    val logoMargins = IntArray(4)

    fun setLogoMargins(left: Int, top: Int, right: Int, bottom: Int) {
        intArrayOf(left, top, right, bottom).copyInto(logoMargins)
    }
}

class WSIMap internal constructor() {
    val availableRasterLayers: List<WSIMapRasterLayer> = listOf(
        WSIMapRasterLayer("Radar", hours(2), hours(2), minutes(15), "legendsprecipitation4"),
        WSIMapRasterLayer("RadarOverSatellite", hours(2), 0, minutes(15), "legendsprecipitation4"),
        WSIMapRasterLayer("Satellite", hours(3), 0, minutes(30), null),
        WSIMapRasterLayer("Temperature", 0, hours(12), hours(1), "legendstemperature"),
    )
    val allGeoOverlays: List<WSIMapGeoOverlay> =
        listOf(WSIMapGeoOverlay("Alerts"), WSIMapGeoOverlay("Earthquakes"), WSIMapGeoOverlay("TemperaturePlots"))
    val eventBus = EventBus()
    val dataManager = WSIMapDataManager()
    val mapSettings = WSIMapSettings()
    val markers = ArrayList<WSIMarkerView>()

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0.0)
        internal set

    var activeRasterLayer: WSIMapRasterLayer? = null
        private set

    /** A null mode is ignored. */
    var activeRasterLayerTimeDisplayMode: WSIMapRasterLayerTimeDisplayMode? = WSIMapRasterLayerTimeDisplayMode.PAST
        set(value) {
            if (value == null || value == field) return
            field = value
            val timesChanged = refreshLoopTimes()
            delegate?.onActiveRasterLayerTimeDisplayModeChanged(value)
            if (timesChanged) delegate?.onActveRasterLayerLoopTimesChanged(loopTimes)
        }

    /** While looping, the frames advance one by one as long as the map is resumed. */
    var activeRasterLayerDataDisplayMode: WSIMapRasterLayerDataDisplayMode = WSIMapRasterLayerDataDisplayMode.STATIC
        set(value) {
            if (value == field) return
            field = value
            scheduleFrames()
            delegate?.onActiveRasterLayerDataDisplayModeChanged(value)
        }

    val frameCount: Int
        get() = loopTimes?.let { ((it.endMilli - it.startMilli) / it.stepMilli).toInt() + 1 } ?: 0

    private var delegate: WSIMapDelegate? = null
    private var mapType = WSIMapType.LIGHT
    private var loopTimes: WSIRasterLayerLoopTimes? = null
    private var frame = 0
    internal var frameLimits = Int.MAX_VALUE to Int.MAX_VALUE
    internal var resumed = false
        set(value) {
            field = value
            scheduleFrames()
        }

    private val handler = Handler(Looper.getMainLooper())
    private val nextFrame = object : Runnable {
        override fun run() {
            frame = (frame + 1) % frameCount.coerceAtLeast(1)
            notifyFrame()
            handler.postDelayed(this, FRAME_DELAY_MILLI)
        }
    }

    fun setDelegate(delegate: WSIMapDelegate?) {
        this.delegate = delegate
    }

    fun setMapType(mapType: WSIMapType) {
        this.mapType = mapType
    }

    fun setActiveRasterLayer(rasterLayer: WSIMapRasterLayer, mapView: WSIMapView) {
        if (rasterLayer == activeRasterLayer) return
        activeRasterLayer = rasterLayer
        val timesChanged = refreshLoopTimes()
        frame = nowFrame()
        delegate?.onActiveRasterLayerChanged(rasterLayer)
        if (timesChanged) delegate?.onActveRasterLayerLoopTimesChanged(loopTimes)
    }

    /** Recomputes the loop times from the clock and shows the frame at or before [timeMilli]. */
    fun setActiveRasterLayerTilesTime(timeMilli: Long, selectMode: WSIMapSelectMode) {
        val timesChanged = refreshLoopTimes()
        val times = loopTimes ?: return
        frame = ((timeMilli - times.startMilli) / times.stepMilli).toInt().coerceIn(0, frameCount - 1)
        if (timesChanged) delegate?.onActveRasterLayerLoopTimesChanged(times)
        notifyFrame()
    }

    /** A negative index shows the frame at the current time. */
    fun setActiveRasterLayerTilesFrame(index: Int) {
        if (loopTimes == null) return
        frame = if (index < 0) nowFrame() else index.coerceIn(0, frameCount - 1)
        notifyFrame()
    }

    fun addMarker(marker: WSIMarkerView) {
        markers.add(marker)
    }

    fun removeMarker(marker: WSIMarkerView) {
        markers.remove(marker)
    }

    /** The stand-in moves the camera at once, posts the change and reports the move finished. */
    fun animateCamera(target: LatLng, zoom: Double, callback: CancelableCallback?) {
        cameraPosition = CameraPosition(target, zoom)
        eventBus.post(CameraChangedEvent(cameraPosition))
        callback?.onFinish()
    }

    private fun nowFrame(): Int =
        loopTimes?.let { ((it.nowStartMilli - it.startMilli) / it.stepMilli).toInt() } ?: 0

    private fun notifyFrame() {
        val times = loopTimes ?: return
        val frameTime = times.startMilli + frame * times.stepMilli
        delegate?.onActiveRasterLayerTilesFrameChanged(frame, frameCount, frameTime, frameTime, times)
    }

    private fun scheduleFrames() {
        handler.removeCallbacks(nextFrame)
        if (resumed && activeRasterLayerDataDisplayMode == WSIMapRasterLayerDataDisplayMode.LOOPING) {
            handler.postDelayed(nextFrame, FRAME_DELAY_MILLI)
        }
    }

    /**
     * Loop times for the active layer, from the current clock. A layer without past or future
     * shows only the side it has. Past the frame limit for the connection, the step widens.
     * Returns whether they changed.
     */
    private fun refreshLoopTimes(): Boolean {
        val layer = activeRasterLayer ?: return false
        val mode = when {
            !layer.hasPast() -> WSIMapRasterLayerTimeDisplayMode.FUTURE
            !layer.hasFuture() -> WSIMapRasterLayerTimeDisplayMode.PAST
            else -> activeRasterLayerTimeDisplayMode ?: WSIMapRasterLayerTimeDisplayMode.PAST
        }
        val past = if (mode == WSIMapRasterLayerTimeDisplayMode.FUTURE) 0 else layer.pastMilli
        val future = if (mode == WSIMapRasterLayerTimeDisplayMode.PAST) 0 else layer.futureMilli
        val limit = if (dataManager.isFastConnection) frameLimits.first else frameLimits.second
        val steps = (past + future) / layer.stepMilli
        val step = if (limit > 1 && steps >= limit) layer.stepMilli * ((steps + limit - 2) / (limit - 1)) else layer.stepMilli
        val now = System.currentTimeMillis() / layer.stepMilli * layer.stepMilli
        val times = WSIRasterLayerLoopTimes(now - past / step * step, now + future / step * step, now, step, mode.name)
        if (times == loopTimes) return false
        loopTimes = times
        frame = frame.coerceIn(0, frameCount - 1)
        return true
    }

    private companion object {
        const val FRAME_DELAY_MILLI = 500L

        fun hours(count: Long) = TimeUnit.HOURS.toMillis(count)

        fun minutes(count: Long) = TimeUnit.MINUTES.toMillis(count)
    }
}
