// Stand-in for the weather map SDK, which no registry serves: the map view; it draws nothing, keeps the map's state and calls the callbacks set on it.
package com.wsi.mapsdk.map

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.weather.pangea.geom.LatLng
import com.weather.pangea.map.camera.CameraPosition
import com.wsi.mapsdk.radar.RadarStatusManager
import com.wsi.mapsdk.radar.SmartRadarManager

fun interface OnWSIMapViewReadyCallback {
    fun onWSIMapViewReady(wsiMapView: WSIMapView)
}

/** Opens and dismisses the callout for the geo overlays at a tapped point. */
interface WSIMapViewDelegate {
    fun onOpenGeoCalloutView(wsiMapView: WSIMapView, calloutInfoList: WSIMapCalloutInfoList, any: Any?): View?
    fun onDismissGeoCalloutView(view: View?, any: Any?)
}

class WSIMapViewController internal constructor(private val wsiMap: WSIMap) {
    /** The most frames a loop holds on a fast and on a slow connection. */
    fun setRasterLayerFrameLoopingLimit(fastConnectionLimit: Int, slowConnectionLimit: Int) {
        wsiMap.frameLimits = fastConnectionLimit to slowConnectionLimit
    }
}

class WSIMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val wsiMap = WSIMap()
    val wsiMapViewController = WSIMapViewController(wsiMap)
    val radarStatusManager = RadarStatusManager()
    val smartRadarManager = SmartRadarManager(this, radarStatusManager)

    private var ready = false
    private var readyCallback: OnWSIMapViewReadyCallback? = null
    private var delegate: WSIMapViewDelegate? = null
    private var calloutView: View? = null
    private var calloutOpen = false

    init {
        // A tap opens the callout for the geo overlays turned on, or dismisses the open one.
        setOnClickListener {
            val delegate = delegate ?: return@setOnClickListener
            if (calloutOpen) {
                delegate.onDismissGeoCalloutView(calloutView, null)
                calloutOpen = false
            } else {
                val names = wsiMap.allGeoOverlays.filter { it.isTurnedOn(this) }.map { it.name }
                if (names.isEmpty()) return@setOnClickListener
                calloutView = delegate.onOpenGeoCalloutView(this, WSIMapCalloutInfoList(names), null)
                calloutOpen = true
            }
        }
    }

    fun isReady(): Boolean = ready

    fun setDelegate(delegate: WSIMapViewDelegate?) {
        this.delegate = delegate
    }

    fun setOnMapReadyCallback(callback: OnWSIMapViewReadyCallback) {
        readyCallback = callback
        if (ready) callback.onWSIMapViewReady(this)
    }

    /** Restores the camera saved by onSaveInstanceState; the map is ready once the view is attached. */
    fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            if (it.containsKey(CAMERA_ZOOM)) {
                wsiMap.cameraPosition = CameraPosition(
                    LatLng(it.getDouble(CAMERA_LATITUDE), it.getDouble(CAMERA_LONGITUDE)),
                    it.getDouble(CAMERA_ZOOM),
                )
            }
        }
        post {
            ready = true
            readyCallback?.onWSIMapViewReady(this)
        }
    }

    fun onStart() {}

    fun onResume() {
        wsiMap.resumed = true
    }

    fun onPause() {
        wsiMap.resumed = false
    }

    fun onStop() {}

    fun onDestroy() {
        ready = false
        wsiMap.resumed = false
        smartRadarManager.stop()
    }

    fun onSaveInstanceState(outState: Bundle) {
        val camera = wsiMap.cameraPosition
        outState.putDouble(CAMERA_LATITUDE, camera.target.latitude)
        outState.putDouble(CAMERA_LONGITUDE, camera.target.longitude)
        outState.putDouble(CAMERA_ZOOM, camera.zoom)
    }

    companion object {
        private const val CAMERA_LATITUDE = "wsi_map_camera_latitude"
        private const val CAMERA_LONGITUDE = "wsi_map_camera_longitude"
        private const val CAMERA_ZOOM = "wsi_map_camera_zoom"
        private var apiKey: String? = null

        @JvmStatic
        fun setApiKey(context: Context, key: String) {
            apiKey = key
        }

        /** The stand-in has nothing to load before a map is created. */
        @JvmStatic
        fun initBeforeCreate(context: Context) {}

        /** A map is authorized once a non-blank key is set. */
        @JvmStatic
        fun isAuthorized(): Boolean = !apiKey.isNullOrBlank()
    }
}
