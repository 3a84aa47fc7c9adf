// Stand-in for the weather map SDK's basic callouts, which no registry serves: a callout listing the geo overlays at a tapped point.
package com.wsi.mapcalloutsbasic

import android.widget.LinearLayout
import android.widget.TextView
import com.wsi.mapsdk.map.WSIMapCalloutInfoList
import com.wsi.mapsdk.map.WSIMapView
import java.util.TimeZone

/** The stand-in's entries carry no times, so the time zone is not used. */
class WSIMapGeoCalloutView(mapView: WSIMapView, calloutInfoList: WSIMapCalloutInfoList?, timeZone: TimeZone) :
    LinearLayout(mapView.context) {
    init {
        orientation = VERTICAL
        calloutInfoList?.names?.forEach { name ->
            addView(TextView(context).apply { text = name })
        }
    }
}
