/*
 * Binds the weather screen: a MotionLayout, the map view with its callout, the layer list, the
 * radar controls and two fragment containers, plus a nested MapControlBinding for the map's
 * location buttons. bind resolves every child under the given root, then hands the mapControl view
 * to MapControlBinding.bind, whose lookups search only inside that subtree. Both classes throw
 * IllegalArgumentException on a missing id, so the absence of any one of the fourteen required
 * views stops the whole binding.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cylara.news.weather.interactiveradar.RadarTimeLineView
import com.nbcuni.nbcots.nbcdfw.android.R
import com.wsi.mapsdk.map.WSIMapView

/** Binds layout/fragment_weather. */
class FragmentWeatherBinding private constructor(
    private val rootView: View,
    val motionLayout: MotionLayout,
    val mapView: WSIMapView,
    val geoCallOut: FrameLayout,
    val layers: RecyclerView,
    val mapControl: MapControlBinding,
    val infoButton: ImageView,
    val radarLegend: ImageView,
    val fullScreen: ImageView,
    val radarTimeLine: RadarTimeLineView,
    val radarAdContainer: FrameLayout,
    val weatherForecast: FragmentContainerView,
    val fragmentContainer: FragmentContainerView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentWeatherBinding {
            val root = inflater.inflate(R.layout.fragment_weather, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentWeatherBinding(view, ViewCompat.requireViewById(view, R.id.motionLayout),
            ViewCompat.requireViewById(view, R.id.mapView), ViewCompat.requireViewById(view, R.id.geoCallOut),
            ViewCompat.requireViewById(view, R.id.layers), MapControlBinding.bind(ViewCompat.requireViewById(view, R.id.mapControl)),
            ViewCompat.requireViewById(view, R.id.info_button), ViewCompat.requireViewById(view, R.id.radarLegend),
            ViewCompat.requireViewById(view, R.id.fullScreen), ViewCompat.requireViewById(view, R.id.radarTimeLine),
            ViewCompat.requireViewById(view, R.id.radarAdContainer), ViewCompat.requireViewById(view, R.id.weatherForecast),
            ViewCompat.requireViewById(view, R.id.fragmentContainer))
    }
}

/** Binds the map controls of layout/fragment_weather. */
class MapControlBinding private constructor(private val rootView: View, val locations: ImageView, val currentLocation: ImageView) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = MapControlBinding(view, ViewCompat.requireViewById(view, R.id.locations), ViewCompat.requireViewById(view, R.id.currentLocation))
    }
}
