/*
 * Holds the Weather tab's state across configuration changes. createForecast fetches the forecast
 * for a coordinate, and also the gallery until one gallery fetch has succeeded, publishing both
 * through LiveData while a loading flag is raised. refresh repeats the last fetch. Radar layers,
 * map layers and ad slots are read from the weather config on every access rather than cached, and
 * the icon and brand-image helpers turn forecast data into resource or remote URIs.
 */
package com.cylara.news.weather

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.other.UrlHelper
import com.cylara.news.data.repository.ContentRepository
import com.cylara.news.network.ApiResult
import com.cylara.news.network.model.Forecast
import com.cylara.news.network.model.GalleryResponse
import com.cylara.news.network.model.WeatherDetails
import com.cylara.news.network.model.config.MapLayerConfig
import com.cylara.news.network.model.config.RadarSite
import com.cylara.news.news.ui.model.AdConfig
import com.cylara.news.weather.forecast.WeatherConditionMapper
import com.mapbox.mapboxsdk.geometry.LatLng
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The Weather tab's data: the forecast of the place on the map, the maps & radar gallery, and the tab's settings. */
@HiltViewModel
class WeatherViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val contentRepository: ContentRepository,
    private val urlHelper: UrlHelper,
    private val configUtils: ConfigUtils,
) : ViewModel() {
    /**
     * Backs loadingState and is set both by showLoading and by createForecast around each fetch.
     */
    private val loading = MutableLiveData(false)
    /**
     * Published twice, as weatherResult and as forecast, so observers of either see the same
     * value.
     */
    private val weather = MutableLiveData<ApiResult<WeatherDetails>>()
    private val gallery = MutableLiveData<ApiResult<GalleryResponse>>()
    /**
     * Kept so refresh can repeat the last fetch, and null until createForecast has run once.
     */
    private var forecastLatLng: LatLng? = null
    private var nextPage: String? = null

    /**
     * These are getters, not stored values, so each read goes to the current weather config.
     */
    val radarLayers: List<RadarSite>? get() = configUtils.weatherConfig().radarLayers
    val wsiSDK: String get() = configUtils.weatherConfig().wsiSdkKey
    val loadingState: LiveData<Boolean> = loading
    val loadingOverride = MutableLiveData(false)
    val fullScreenPanel = MutableLiveData(false)
    val collapsePanel = MutableLiveData<Boolean>()
    val weatherResult: LiveData<ApiResult<WeatherDetails>> = weather
    val forecast: LiveData<ApiResult<WeatherDetails>> = weather
    val galleryResult: LiveData<ApiResult<GalleryResponse>> = gallery

    /**
     * True from the start of a createForecast coroutine until its fetches have returned.
     */
    var isLoadingForecast = false
        private set
    var isAdsInitialized = false
        private set

    fun showLoading(show: Boolean) {
        loading.value = show
    }

    /** Loads the forecast of the place (the first the server lists for it), and the gallery once. */
    fun createForecast(latLng: LatLng) {
        forecastLatLng = latLng
        // viewModelScope runs on the main dispatcher, so the LiveData values below can be set
        // directly.
        viewModelScope.launch {
            isLoadingForecast = true
            loading.value = true
            weather.value = contentRepository.getForecast(urlHelper.weatherUrl, latLng.latitude, latLng.longitude)
            // The gallery URL is the weather URL with "gallery" appended and no separator added. A
            // failed or missing gallery result is retried on every forecast load.
            if (gallery.value !is ApiResult.Success) gallery.value = contentRepository.getGallery("${urlHelper.weatherUrl}gallery")
            isLoadingForecast = false
            loading.value = false
        }
    }

    fun refresh() {
        // Does nothing if no forecast has been requested yet.
        forecastLatLng?.let(::createForecast)
    }

    /**
     * For example, brand "x" gives the weather URL followed by "brand_x.png".
     */
    fun getBrandImageUrl(brand: String): String = "${urlHelper.weatherUrl}brand_$brand.png"

    /** The ad slot of this name in the weather settings, else the default slot. */
    fun getAdSlot(name: String): AdConfig = configUtils.weatherConfig().ads[name] ?: AdConfig()

    fun setAdsEnabled(enabled: Boolean) {
        isAdsInitialized = enabled
    }

    fun setNextPage(page: String?) {
        nextPage = page
    }

    /** The icon of the forecast's condition group (clear, cloudy, rain, snow, storms). */
    fun getIconUri(forecast: Forecast): Uri {
        // A missing icon code becomes an empty string, which does not parse and so gets the clear
        // icon. For example, code "11" maps to group 2 and the rain drawable.
        val icon = when (WeatherConditionMapper.getConditionCode(context, forecast.iconCode().orEmpty())) {
            1 -> R.drawable.weather_cloudy
            2 -> R.drawable.weather_rain
            3 -> R.drawable.weather_snow
            4 -> R.drawable.weather_storm
            else -> R.drawable.weather_clear
        }
        // The URI is built from the package name and the drawable's integer resource id.
        return Uri.parse("android.resource://${context.packageName}/$icon")
    }

    fun getMapLayerConfigs(): List<MapLayerConfig> = configUtils.weatherConfig().mapLayers
}
