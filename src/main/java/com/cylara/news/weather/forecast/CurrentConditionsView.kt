/*
 * Shows the current forecast: temperature, condition icon and text, feels-like and precipitation
 * rows, plus a scaled custom ad. A caller passes a WeatherViewModel and a Forecast to
 * bindForecast, which picks metric or imperial values from the stored unit preference, writes them
 * into the views found once in init, and then starts the ad request. When the ad loads, a one-shot
 * layout listener rescales it to this view's measured width.
 */
package com.cylara.news.weather.forecast

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.widget.TextView
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.TextFormatter
import com.cylara.news.core.ui.view.NbcAdView
import com.cylara.news.network.model.Forecast
import com.cylara.news.news.ui.atoms.ThumbnailView
import com.cylara.news.weather.WeatherViewModel
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint(BaseForecastView::class)
class CurrentConditionsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : Hilt_CurrentConditionsView(context, attrs, defStyleAttr) {
    /**
     * Supplied by Hilt through the generated base class; isMetric reads it on each call, so a unit
     * change shows up on the next bindForecast.
     */
    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    private val temperatureText: TextView
    private val temperatureIcon: ThumbnailView
    private val descriptionText: TextView
    private val feelsLikeView: NameValueView
    private val precipView: NameValueView
    private val adView: NbcAdView

    /**
     * A single listener object is passed on every loadCustomAd call; on load it waits for a layout
     * pass in which the ad reports a non-zero original width.
     */
    private val adListener: NbcAdView.AdViewListener = object : NbcAdView.AdViewListener {
        override fun onAdLoaded(nbcAdView: NbcAdView) {
            Timber.d("Custom ad request success")

            nbcAdView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Scale the ad to this view's width once its original width is known
                    val size = nbcAdView.getOriginalAdWidth()
                    if (size != 0f) {
                        // measuredWidth here is this view's, not the ad's: a 1080 px view and a
                        // 320 px ad give a factor of 3.375.
                        val factor = measuredWidth / size
                        nbcAdView.scaleAd(factor)
                        // The listener is removed only after scaling; while the width is still 0
                        // it stays attached and tries again on each later layout pass.
                        nbcAdView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }

        override fun onAdFailedToLoad(nbcAdView: NbcAdView) {
            Timber.d("Custom ad request failed")
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_weather_current_conditions, this)
        temperatureText = requireViewById(R.id.current_temperature)
        temperatureIcon = requireViewById(R.id.current_temperature_icon)
        descriptionText = requireViewById(R.id.current_temperature_description)
        feelsLikeView = requireViewById(R.id.feels_like)
        precipView = requireViewById(R.id.precip)
        adView = requireViewById(R.id.weatherCustomAd)
    }

    fun isMetric(): Boolean {
        return !preferenceStorage.isFahrenheit
    }

    fun loadCustomAd(model: WeatherViewModel, forecast: Forecast) {
        adView.addAdListener(adListener)
        adView.loadAdWithObservation(model.getAdSlot("CUSTOM AD"), forecast)
    }

    fun bindForecast(viewModel : WeatherViewModel, forecast: Forecast) {
        val temperature = if (isMetric()) {
            forecast.metricTemperature()
        } else {
            forecast.imperialTemperature()
        }
        // A null temperature clears the text instead of formatting a placeholder.
        temperatureText.text = temperature?.let { TextFormatter.formatTemperature(it) }
        temperatureIcon.setImageURI(viewModel.getIconUri(forecast))
        descriptionText.text = forecast.conditionDescription()
        val feelsLike = if (isMetric()) {
            forecast.metricFeelsLike()
        } else {
            forecast.imperialFeelsLike()
        }
        feelsLikeView.setValue(feelsLike?.let { TextFormatter.formatTemperature(it) })
        precipView.setValue(PrecipFormatter.formatPrecipitation(forecast.precipitation()))
        // The ad is requested on every bind, after the text fields are filled in.
        loadCustomAd(viewModel, forecast)
    }
}
