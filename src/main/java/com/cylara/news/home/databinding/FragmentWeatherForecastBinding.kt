/*
 * Holds the weather forecast layout's views: the alerts tabs, a web view, a scroll view, the radar
 * timeline, the forecast view, an ad container and a progress bar, all of them required. The
 * header overlay and the close button may be null, so callers must handle the case where the
 * layout lacks them.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.cylara.news.core.ui.view.NbcWebView
import com.cylara.news.weather.forecast.WeatherAlertsTabView
import com.cylara.news.weather.forecast.WeatherForecastView
import com.cylara.news.weather.interactiveradar.RadarTimeLineView
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_weather_forecast. */
class FragmentWeatherForecastBinding private constructor(
    private val rootView: View,
    val weatherAlertsTabView: WeatherAlertsTabView,
    val webView: NbcWebView,
    val scrollView: ScrollView,
    val radarTimeLineView: RadarTimeLineView,
    val weatherForecastView: WeatherForecastView,
    val radarAdContainer: FrameLayout,
    val headerOverlay: View?,
    val closeButton: ImageView?,
    val progressBar: ProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentWeatherForecastBinding {
            val root = inflater.inflate(R.layout.fragment_weather_forecast, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentWeatherForecastBinding(view, ViewCompat.requireViewById(view, R.id.weatherAlertsTabView),
            ViewCompat.requireViewById(view, R.id.webView), ViewCompat.requireViewById(view, R.id.scrollView),
            ViewCompat.requireViewById(view, R.id.radarTimeLineView), ViewCompat.requireViewById(view, R.id.weatherForecastView),
            ViewCompat.requireViewById(view, R.id.radarAdContainer), view.findViewById(R.id.headerOverlay), view.findViewById(R.id.closeButton),
            ViewCompat.requireViewById(view, R.id.progressBar))
    }
}
