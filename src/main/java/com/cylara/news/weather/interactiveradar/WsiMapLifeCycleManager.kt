/*
 * Forwards a lifecycle owner's start, resume, pause and stop events to the WSIMapView given to
 * setMapView, and drops that reference on destroy. Events arriving while no map is set are
 * ignored. initApiKey passes the key and context to the map SDK's static setup.
 */
package com.cylara.news.weather.interactiveradar

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.wsi.mapsdk.map.WSIMapView

class WsiMapLifeCycleManager : LifecycleEventObserver {
    private var mapView: WSIMapView? = null

    fun initApiKey(context: Context, twcKey: String) {
        WSIMapView.setApiKey(context, twcKey)
        WSIMapView.initBeforeCreate(context)
    }

    fun setMapView(mapView: WSIMapView?) {
        this.mapView = mapView
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> mapView?.onStart()
            Lifecycle.Event.ON_RESUME -> mapView?.onResume()
            Lifecycle.Event.ON_PAUSE -> mapView?.onPause()
            Lifecycle.Event.ON_STOP -> { mapView?.onStop() }
            // After destroy, later events do nothing until setMapView is called again.
            Lifecycle.Event.ON_DESTROY -> this.mapView = null
            else -> {}
        }
    }

}
