/*
 * A frame layout that shows a weather screen made of current conditions, an hourly chart, a
 * ten-day list, a maps and radar gallery, a video card, two ads and a row of saved-location tabs.
 * Callers push data in through the public set and update methods, and user actions flow back out
 * through WeatherForecastListener and analytics calls. Choosing a graph type goes out to the
 * listener together with graphTypeHandler, which later saves the type, applies it to the hourly
 * chart and tracks it. The gallery stored by setGallery is shared by the gallery click path and
 * the page tracking.
 */
package com.cylara.news.weather.forecast

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.tabs.TabLayout
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.adobe.AnalyticsHelper
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.analytics.adobe.WeatherClickType
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.data.room.model.SavedLocationUtils
import com.cylara.news.gallery.GalleryActivity
import com.cylara.news.home.databinding.WeatherForecastViewBinding
import com.cylara.news.network.model.Forecast
import com.cylara.news.network.model.GalleryItem
import com.cylara.news.network.model.VideoItem
import com.cylara.news.network.model.WeatherDetails
import com.cylara.news.news.ui.model.AdConfig
import com.cylara.news.weather.WeatherViewModel
import com.cylara.news.weather.forecast.daily.TenDayForecastAdapter
import com.cylara.news.weather.forecast.daily.TenDayForecastViewModel
import com.cylara.news.weather.forecast.gallery.MapsAndRadarGalleryAdapter
import com.cylara.news.weather.forecast.hourly.GraphTypeSelectorFragment
import com.cylara.news.weather.forecast.hourly.NbcChartView
import com.cylara.news.weather.forecast.video.WeatherVideoViewModel
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The generated base constructor runs before this class's init block, and init hands
 * analyticsManager to both adapters.
 */
@AndroidEntryPoint(FrameLayout::class)
class WeatherForecastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Hilt_WeatherForecastView(context, attrs, defStyleAttr), TabLayout.OnTabSelectedListener,
    MapsAndRadarGalleryAdapter.GalleryClickListener {
    /**
     * Inflated in init with attachToParent set to true, so the layout's children are added
     * directly to this frame.
     */
    private val binding: WeatherForecastViewBinding

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    var listener: WeatherForecastListener? = null
    /**
     * Only replaced when setGallery receives a non-null gallery. It is read when a gallery tile is
     * clicked and when the maps and radar view is tracked.
     */
    var galleryItem: GalleryItem? = null

    /**
     * A single object serves as the chart's selector listener and as the dismiss callback handed
     * to the selector UI.
     */
    private val graphTypeHandler = object : NbcChartView.GraphTypeSelectorListener,
        GraphTypeSelectorFragment.DismissListener {
        override fun onGraphTypeSelected(graphType: NbcChartView.GraphType) {
            // Passes this same object as the DismissListener, so the selector can report the final
            // choice back to onGraphTypeDismissed.
            listener?.onGraphTypeSelectorRequested(graphType, this)
        }

        override fun onGraphTypeDismissed(graphType: NbcChartView.GraphType) {
            // Stores the enum name as a string, so the stored value follows the GraphType constant
            // names.
            preferenceStorage.saveGraphType(graphType.name)
            binding.hourlyForecastView.setGraphType(graphType)
            analyticsManager.trackAction(
                ActionModule.HOURLY_FORECAST,
                graphType.toString()
            )
        }
    }

    init {
        binding = WeatherForecastViewBinding.inflate(LayoutInflater.from(context), this, true)

        binding.locationsList.addOnTabSelectedListener(this)
        binding.locationBar.setOnClickListener { view -> onLocationBarClick(view) }

        // Turns off item animations, so lists submitted later redraw without animating.
        binding.tenDayForecastList.itemAnimator = null
        binding.tenDayForecastList.adapter = TenDayForecastAdapter(analyticsManager)
        binding.mapsRadarRecyclerView.adapter = MapsAndRadarGalleryAdapter(analyticsManager, this)
    }

    private fun onLocationBarClick(view: View?) {
        analyticsManager.trackAction(ActionModule.WEATHER_CLICK, WeatherClickType.LOCATION_BAR.toString())
        listener?.onLocationBarClicked()
    }

    private fun populateLocationTabs(
        tabLayout: TabLayout,
        locations: List<SavedLocation>,
        selectFirstDefault: Boolean
    ) {
        // Rebuilds every tab on each call. Tabs are added with select set to false, so adding them
        // does not fire onTabSelected.
        tabLayout.removeAllTabs()
        // Inactive locations get no tab. For example, [A active, B inactive, C active] gives tabs
        // A and C, and indexes into this filtered list match the tab positions.
        val filteredLocations = locations.filter { it.isActive }
        filteredLocations.forEach { location ->
            tabLayout.newTab().also { tab ->
                tab.text =
                    if (SavedLocationUtils.isDeviceLocation(location)) getContext().getString(R.string.your_location) else location.name
                tab.tag = location
                tab.view.setOnLongClickListener { view -> onLocationTabLongClick(view) }
                tabLayout.addTab(tab, false)
            }
        }
        // With selectFirstDefault the tab chosen is the current-location entry, found by id.
        // Otherwise it is the entry flagged isSelected. If nothing matches, no tab is selected and
        // the listener is not told.
        val selected: SavedLocation? = if (selectFirstDefault) {
            filteredLocations.firstOrNull { it.id == SavedLocation.CURRENT_LOCATION_ID }
        } else {
            filteredLocations.firstOrNull { it.isSelected }
        }
        if (selected != null) {
            // Selecting the tab fires onTabSelected, which reports the location to the listener.
            tabLayout.selectTab(tabLayout.getTabAt(filteredLocations.indexOf(selected)))
            // Scrolling is posted so it runs after the tab strip has laid out the new tabs and
            // their positions are known.
            tabLayout.post {
                tabLayout.setScrollPosition(tabLayout.selectedTabPosition, 0f, false)
            }
        }
    }

    /**
     * Returning true consumes the long click, so the tab does nothing else with it.
     */
    private fun onLocationTabLongClick(view: View): Boolean {
        // Consume long clicks on location tabs
        return true
    }

    private fun onVideoCardClick(video: VideoItem, view: View?) {
        listener?.onVideoClicked(video)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // The tag is always a SavedLocation, set when the tab is built in populateLocationTabs.
        listener?.onLocationSelected(tab.tag as SavedLocation)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // nothing
    }

    interface WeatherForecastListener {
        fun onVideoClicked(video: VideoItem)
        fun onLocationSelected(location: SavedLocation)
        fun onGraphTypeSelectorRequested(
            graphType: NbcChartView.GraphType,
            listener: GraphTypeSelectorFragment.DismissListener
        )

        fun onLocationBarClicked()
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // nothing
    }

    fun updateForecast(viewModel: WeatherViewModel, data: WeatherDetails) {
        // currentConditions, hourlyForecasts and dailyForecasts must all be non-null. Otherwise
        // the !! checks throw.
        binding.currentConditionsView.bindForecast(viewModel, data.currentConditions!!)

        //Add current weather to hourly data
        val hourlyForecasts: MutableList<Forecast> = ArrayList()
        // Current conditions go first, ahead of the hourly entries. For example, 24 hourly
        // forecasts become 25 chart points.
        hourlyForecasts.add(0, data.currentConditions)
        hourlyForecasts.addAll(data.hourlyForecasts!!)
        binding.hourlyForecastView.bind(viewModel, hourlyForecasts)
        binding.hourlyForecastView.setGraphTypeSelectorListener(graphTypeHandler)

        // The unit flag passed to each day's view model is the inverse of isFahrenheit.
        val dailyForecasts = data.dailyForecasts!!.map {
            TenDayForecastViewModel(
                context,
                viewModel,
                it,
                !preferenceStorage.isFahrenheit
            )
        }
        (binding.tenDayForecastList.adapter as TenDayForecastAdapter).submitList(dailyForecasts)
    }

    /**
     * Each ad receives its config before it is asked to refresh.
     */
    fun setAds(bannerAdConfig: AdConfig, boxAdConfig: AdConfig) {
        binding.bannerAd.setAdConfig(bannerAdConfig)
        binding.bannerAd.refreshAdIfReady()
        binding.boxAd.setAdConfig(boxAdConfig)
        binding.boxAd.refreshAdIfReady()
    }

    /**
     * A null gallery hides the title and the list but leaves the previously stored galleryItem in
     * place.
     */
    fun setGallery(gallery: GalleryItem?) {
        if (gallery != null) {
            galleryItem = gallery
            val adapter = (binding.mapsRadarRecyclerView.adapter as MapsAndRadarGalleryAdapter)
            adapter.submitList(gallery.items)
            binding.txtMapRadarTitle.visibility = View.VISIBLE
            binding.mapsRadarRecyclerView.visibility = View.VISIBLE
        } else {
            binding.txtMapRadarTitle.visibility = View.GONE
            binding.mapsRadarRecyclerView.visibility = View.GONE
            binding.mapsRadarRecyclerView.visibility = View.GONE
        }
    }

    fun setVideo(video: VideoItem?) {
        if (video != null) {
            binding.weatherVideoCard.visibility = View.VISIBLE
            // The binding variable is replaced on each call, and the click listener captures the
            // new video.
            binding.setVideoViewModel(WeatherVideoViewModel(context, video))
            binding.weatherVideoCard.setOnClickListener { view ->
                onVideoCardClick(
                    video,
                    view
                )
            }
        } else {
            binding.weatherVideoCard.visibility = View.GONE
        }
    }

    /**
     * Tab building is posted to the tab layout's queue, so calls are applied in the order they
     * were made.
     */
    fun setLocations(locations: List<SavedLocation>, selectFirstDefault: Boolean) {
        val tabLayout = binding.locationsList
        tabLayout.post { populateLocationTabs(tabLayout, locations, selectFirstDefault) }
    }

    /**
     * The index comes from the tapped tile and opens the gallery at that position, with the stored
     * galleryItem.
     */
    override fun onGalleryClick(index: Int) {
        // Track the maps and radar gallery view for analytics
        trackMapsAndRadarView()

        // Launch the GalleryActivity
        val intent = GalleryActivity.newIntent(
            context,
            context.getString(R.string.maps_and_radar),
            index,
            "weather",
            galleryItem
        )
        context.startActivity(intent)
    }

    fun trackMapsAndRadarView() {
        // Nothing is tracked until a gallery has been stored.
        if (galleryItem == null) return
        val properties = AnalyticsHelper.buildPageName(
            contentId = "maps & radar",
            entryPoint = "gallery",
            subsection = "default",
            parentName = "weather"
        )

        // Records a state view for the page name built above, with the weather landing template
        // and weather content type.
        analyticsManager.trackState(
            properties = properties,
            navName = Template.WEATHER_LANDING,
            contentType = ContentType.WEATHER,
            deliveryType = "weather",
            produce = null,
            liveTime = null
        )
    }
}
