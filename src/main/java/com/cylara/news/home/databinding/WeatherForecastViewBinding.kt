/*
 * Gives typed access to the forecast screen's views: location tabs, current conditions, the hourly
 * chart, the ten-day list, the map and radar list, two ad slots and the video card. It also pushes
 * a video view model's title into the card. Callers inflate or bind first, then call
 * setVideoViewModel whenever the video changes. Nothing but the title is copied from the model.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cylara.news.core.ui.view.NbcAdView
import com.cylara.news.weather.forecast.CurrentConditionsView
import com.cylara.news.weather.forecast.hourly.NbcChartView
import com.cylara.news.weather.forecast.video.WeatherVideoViewModel
import com.google.android.material.tabs.TabLayout
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/weather_forecast_view; its variable videoViewModel fills the video card. */
class WeatherForecastViewBinding private constructor(
    private val rootView: View,
    val locationBar: View,
    val locationsList: TabLayout,
    val currentConditionsView: CurrentConditionsView,
    val bannerAd: NbcAdView,
    val hourlyForecastView: NbcChartView,
    val tenDayForecastList: RecyclerView,
    val boxAd: NbcAdView,
    val txtMapRadarTitle: TextView,
    val mapsRadarRecyclerView: RecyclerView,
    val weatherVideoCard: ConstraintLayout,
    val videoTitle: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    /**
     * A null model sets the text to null, which a TextView shows as empty, so clearing the model
     * blanks the card's title.
     */
    fun setVideoViewModel(viewModel: WeatherVideoViewModel?) {
        videoTitle.text = viewModel?.title
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WeatherForecastViewBinding {
            // The parent only supplies layout parameters here. The root is attached afterwards
            // when attachToParent is true, so the binding always wraps the inflated root.
            val root = inflater.inflate(R.layout.weather_forecast_view, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The arguments follow the constructor's order. A missing id makes requireViewById throw,
         * so all eleven views must exist in the layout.
         */
        @JvmStatic
        fun bind(view: View) = WeatherForecastViewBinding(view, ViewCompat.requireViewById(view, R.id.locationBar),
            ViewCompat.requireViewById(view, R.id.locationsList), ViewCompat.requireViewById(view, R.id.currentConditionsView),
            ViewCompat.requireViewById(view, R.id.bannerAd), ViewCompat.requireViewById(view, R.id.hourlyForecastView),
            ViewCompat.requireViewById(view, R.id.tenDayForecastList), ViewCompat.requireViewById(view, R.id.boxAd),
            ViewCompat.requireViewById(view, R.id.txtMapRadarTitle), ViewCompat.requireViewById(view, R.id.mapsRadarRecyclerView),
            ViewCompat.requireViewById(view, R.id.weather_video_card), ViewCompat.requireViewById(view, R.id.videoTitle))
    }
}
