/*
 * Shows map geo callouts inside geoCallOutHolder and refreshes them once detail data arrives. When
 * the map opens a callout, onOpenGeoCalloutView stores the map and info list, cancels any earlier
 * detail fetch, starts a new one with this object as listener, and adds a first callout view. When
 * details arrive, detailsUpdated rebuilds the view from the stored list and swaps it into the
 * holder. Dismissal cancels the fetch and empties the holder.
 */
package com.cylara.news.weather.interactiveradar

import android.view.View
import android.widget.FrameLayout
import com.wsi.mapcalloutsbasic.WSIMapGeoCalloutView
import com.wsi.mapsdk.map.WSIMapCalloutDetailProvider
import com.wsi.mapsdk.map.WSIMapCalloutInfoList
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.map.WSIMapViewDelegate
import java.util.TimeZone

class NbcGeoCallOutView(private val geoCallOutHolder: FrameLayout) : WSIMapViewDelegate,
    WSIMapCalloutDetailProvider.ChangeListener {
    private val timeZone: TimeZone by lazy { TimeZone.getDefault() }
    private var calloutInfoList: WSIMapCalloutInfoList? = null
    private var calloutDetailProvider: WSIMapCalloutDetailProvider? = null
    private var wsiMapView: WSIMapView? = null

    override fun detailsUpdated() {
        wsiMapView?.let {
            // Rebuilt from the stored calloutInfoList, so it reflects the most recently opened
            // callout.
            val updatedCallOutView = WSIMapGeoCalloutView(it, calloutInfoList, timeZone)
            //If the info is no more valid
            if (updatedCallOutView.childCount == 0)
                return
            // The swap is queued on the holder's message queue, so the view tree is changed on the
            // main thread.
            geoCallOutHolder.post {
                showCalloutView(updatedCallOutView)
            }
        }
    }

    override fun onDismissGeoCalloutView(view: View?, any: Any?) {
        // A fetch still in flight would show the dismissed callout again.
        calloutDetailProvider?.cancel()
        geoCallOutHolder.removeAllViews()
    }

    private fun showCalloutView(callOutView: WSIMapGeoCalloutView) {
        // Clears the earlier callout so only the refreshed one stays.
        geoCallOutHolder.removeAllViews()
        geoCallOutHolder.addView(callOutView)
    }

    override fun onOpenGeoCalloutView(
        wsiMapView: WSIMapView,
        calloutInfoList: WSIMapCalloutInfoList,
        any: Any?
    ): View? {
        this.calloutInfoList = calloutInfoList
        this.wsiMapView = wsiMapView

        // Without this cancel, a late detailsUpdated from an older callout could replace the
        // current one.
        calloutDetailProvider?.cancel()
        calloutDetailProvider = WSIMapCalloutDetailProvider()
        calloutDetailProvider?.fetchDetailsFor(calloutInfoList, this)

        val callOutView = WSIMapGeoCalloutView(wsiMapView, calloutInfoList, timeZone)
        //If the info is no more valid
        if (callOutView.childCount == 0)
            return null
        geoCallOutHolder.addView(callOutView)
        // The view is never returned; it is shown only through geoCallOutHolder.
        return null
    }
}
