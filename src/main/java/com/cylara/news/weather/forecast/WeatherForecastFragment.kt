/*
 * Hosts the weather forecast screen: a forecast view with video and gallery cards, an alerts and
 * school-closing tab backed by a web view, and a child video player. Data comes in through
 * LiveData observers on the weather, location and player view models. Each observer hands off to a
 * handler that stores the latest values (weather, links, video, location) and pushes them into the
 * bound views. User actions come back through ViewListener and the alerts tab's selection
 * listener. animateWeatherPanel slides the forecast view away to reveal the web panel and back,
 * and it toggles the back-press callback that closes the panel.
 */
package com.cylara.news.weather.forecast

import android.animation.Animator
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.work.WorkManager
import com.cylara.news.NbcFragment
import com.cylara.news.analytics.AnalyticsDispatcher
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.analytics.adobe.AnalyticsHelper
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.ContinuousPlay
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.analytics.adobe.VideoEvent
import com.cylara.news.analytics.adobe.VideoPlayerType
import com.cylara.news.appwidget.WeatherWidgetProvider
import com.cylara.news.browser.NbcWebViewClient
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.DeviceUtils
import com.cylara.news.core.extensions.saveLocationPreference
import com.cylara.news.core.other.UrlHelper
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.home.databinding.FragmentWeatherForecastBinding
import com.cylara.news.network.ApiResult
import com.cylara.news.network.model.GalleryItem
import com.cylara.news.network.model.GalleryResponse
import com.cylara.news.network.model.VideoItem
import com.cylara.news.network.model.WeatherDetails
import com.cylara.news.network.model.WeatherLinks
import com.cylara.news.news.ui.model.NewsCardModel
import com.cylara.news.player.VideoAnalyticsListener
import com.cylara.news.videoplayer.PlayerFragment
import com.cylara.news.videoplayer.smil.SmilDocument
import com.cylara.news.videoplayer.viewmodel.PlayerFragmentViewModel
import com.cylara.news.viewmodel.LocationViewModel
import com.cylara.news.weather.WeatherFragment
import com.cylara.news.weather.WeatherViewModel
import com.cylara.news.weather.forecast.hourly.GraphTypeSelectorFragment
import com.cylara.news.weather.forecast.hourly.NbcChartView
import com.cylara.news.weather.interactiveradar.RadarAdManager
import com.cylara.news.weather.interactiveradar.RadarTimeLineView
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/**
 * The base class inflates FragmentWeatherForecastBinding through the reference passed to its
 * constructor, and the fields below are filled by Hilt injection.
 */
@AndroidEntryPoint(NbcFragment::class)
class WeatherForecastFragment : Hilt_WeatherForecastFragment<FragmentWeatherForecastBinding>(
    FragmentWeatherForecastBinding::inflate) {

    @Inject
    lateinit var urlHelper: UrlHelper

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var configUtils: ConfigUtils

    @Inject
    lateinit var workManager: WorkManager

    @Inject
    lateinit var weatherWidgetProvider: WeatherWidgetProvider

    @Inject
    lateinit var analyticDispatcher: AnalyticsDispatcher

    /**
     * Set when a video card is clicked. handleSmilResult then replaces it with a copy whose
     * sourceId is the SMIL media URL.
     */
    private var selectedVideo: VideoItem? = null
    /**
     * Taken from the last successful weather result. While it is null, the alert tabs load an
     * empty URL.
     */
    private var forecastLinks: WeatherLinks? = null
    /**
     * Holds the last VideoItem seen in a gallery result. videoListener drops every event while
     * this is null.
     */
    private var latestVideo: VideoItem? = null
    /**
     * Used only to skip re-selecting the location that already has the same id.
     */
    private var selectedLocation: SavedLocation? = null
    /**
     * Kept so handleLoadingState can redraw the forecast once loading finishes.
     */
    private var latestWeather: WeatherDetails? = null
    private val weatherViewModel: WeatherViewModel by activityViewModels()
    private val locationViewModel: LocationViewModel by activityViewModels()
    /**
     * Filled with the scroll view's hit rect in onViewCreated. Each getLocalVisibleRect call in
     * onScrollChanged then overwrites it.
     */
    private val visibleRect: Rect = Rect()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered against this fragment's lifecycle. The callback starts disabled, and
        // animateWeatherPanel enables it only while the panel is shown.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onDestroyView() {
        // ViewListener is an inner class that holds this fragment, so it is detached before the
        // view goes away.
        binding.weatherForecastView.listener = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Each resume asks for fresh data, and the results arrive through the observers registered
        // in onViewCreated.
        weatherViewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dark-mode check picks "dark" or "light", and that choice selects the brand image
        // URL.
        val brand = if (DeviceUtils.isDarkMode(requireContext())) "dark" else "light"
        binding.weatherAlertsTabView.setBrandImageUrl(weatherViewModel.getBrandImageUrl(brand))
        binding.weatherForecastView.listener = ViewListener()
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, even while
        // the fragment lives on.
        weatherViewModel.weatherResult.observe(viewLifecycleOwner, weatherObserver)
        weatherViewModel.loadingState.observe(viewLifecycleOwner, loadingObserver)
        weatherViewModel.galleryResult.observe(viewLifecycleOwner, galleryObserver)
        binding.closeButton?.setOnClickListener { v -> onCloseClick(v) }
        // playerViewModel is scoped to the parent fragment, so SMIL content comes from the model
        // the parent shares.
        playerViewModel.smilContent.observe(viewLifecycleOwner, smilObserver)
        val webview = binding.webView
        // The web view is reset, then JavaScript and the client are configured, all before any tab
        // can load a URL.
        webview.reset()
        webview.enableJavascript(true)
        webview.setWebViewClient(NbcWebViewClient(urlHelper, configUtils, true))
        binding.weatherAlertsTabView.setSelectionListener(object : WeatherAlertsTabView.SelectionListener {
            override fun onSchoolClosingSelected() {
                // loadingOverride is raised before the panel slides in. showRadarAd and
                // clearAlerts lower it again.
                weatherViewModel.loadingOverride.value = true
                animateWeatherPanel(true)
                binding.webView.loadUrl(forecastLinks?.schoolClosingUrl ?: "")
            }

            override fun onWeatherAlertsSelected() {
                weatherViewModel.loadingOverride.value = true
                animateWeatherPanel(true)
                binding.webView.loadUrl(forecastLinks?.alertsUrl ?: "")
            }

            override fun onSelectionCleared() {
                // Clearing the tab blanks the page, scrolls back to the top and re-enables ads.
                binding.webView.loadUrl("about:blank")
                binding.scrollView.setScrollY(0)
                weatherViewModel.setAdsEnabled(true)
            }

        })
        binding.scrollView.setOnScrollChangeListener { v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            this.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }
        locationViewModel.savedLocations.observe(viewLifecycleOwner, locationsObserver)
        // The hit rect is captured once, when the view is created.
        binding.scrollView.getHitRect(visibleRect)
    }

    private fun onScrollChanged(view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (isBindingReady) {
            binding.weatherAlertsTabView.setTop(scrollY)
        }
        // getLocalVisibleRect returns false when the video card is entirely outside the visible
        // area, and then playback pauses. If no player fragment exists, nothing happens.
        if (!binding.weatherForecastView.findViewById<ConstraintLayout>(R.id.weather_video_card)!!
                .getLocalVisibleRect(visibleRect)) {
            playerFragment?.pausePlayback()
        }
    }

    // @formatter:off
    private val smilObserver = Observer { smil: SmilDocument? -> handleSmilResult(smil) }
    /**
     * The observers are held in fields so the same instances are registered in onViewCreated; each
     * one only forwards to its handler.
     */
    private val loadingObserver = Observer { loading: Boolean -> handleLoadingState(loading) }
    private val weatherObserver = Observer { result: ApiResult<WeatherDetails> -> handleWeatherResult(result) }
    private val galleryObserver = Observer { result: ApiResult<GalleryResponse> -> handleVideoResult(result) }
    private val locationsObserver = Observer { result: List<SavedLocation>? -> handleLocations(result) }

    /**
     * One tag serves the replace transaction, the back-stack entry and the lookup in
     * playerFragment.
     */
    private val playerTag = PlayerFragment::class.java.simpleName

    /**
     * The getter looks the fragment up on every read and returns null until a video has been
     * opened.
     */
    private val playerFragment: PlayerFragment?
        get() = childFragmentManager.findFragmentByTag(playerTag) as? PlayerFragment
    /**
     * ownerProducer ties the model to the parent fragment; requireParentFragment throws if this
     * fragment has no parent.
     */
    private val playerViewModel: PlayerFragmentViewModel by viewModels(
        ownerProducer = {
            requireParentFragment()
        }
    )

    /**
     * Builds the analytics card from latestVideo, not selectedVideo. A null duration becomes 0 and
     * a null kind becomes "". Categories ["a", "b"] are joined to "a, b".
     */
    private val videoListener = object : VideoAnalyticsListener {
        override fun onVideoEvent(event: VideoEvent) {
            val video = latestVideo ?: return
            val card = NewsCardModel(video)
            card.setDurationSeconds(video.duration ?: 0)
            card.setKind(video.kind?.name ?: "")
            card.setCategories(video.categories?.joinToString(", ") ?: "")
            card.setTags(video.tags?.joinToString(", ") ?: "")
            analyticsManager.trackVideoEvent(
                event,
                Template.WEATHER_LANDING,
                VideoPlayerType.WEATHER_PLAYER,
                ContinuousPlay.FIRST_PLAY,
                card,
                video,
                playerFragment?.getSmilUrl()
            )
        }
    }

    /**
     * Reads through binding, so it is valid only while the view exists.
     */
    val radarTimeLine: RadarTimeLineView
        get() = binding.radarTimeLineView

    inner class ViewListener : WeatherForecastView.WeatherForecastListener {
        override fun onVideoClicked(video: VideoItem) {
            if (video == null) {
                return
            }
            selectedVideo = video
            // latestVideo?.kind.toString() yields "null" when there is no latest video or no kind.
            val displayProperty = AnalyticsHelper.buildDisplayProperty(
                "video forecast",
                latestVideo?.kind.toString(),
                // A video carries no list of details, so none are counted.
                "0",
                "weather"
            )
            analyticsManager.trackAction(
                displayProperty,
                Template.WEATHER_LANDING,
                ContentType.WEATHER,
                "weather",
                null,
                null
            )
            // The click action is flushed before the player is created.
            analyticDispatcher.flush()
            // The player gets the event listener before it is committed into the container. It is
            // added to the back stack under playerTag, and commitAllowingStateLoss avoids an
            // exception if state was already saved.
            val fragment = PlayerFragment.newInstance(video)
            fragment.setVideoEventListener(videoListener)
            childFragmentManager.beginTransaction()
                .replace(R.id.weather_video_player_container, fragment, playerTag)
                .addToBackStack(playerTag)
                .commitAllowingStateLoss()
        }

        override fun onLocationSelected(location: SavedLocation) {
            // When no location is selected yet, the selection always proceeds.
            if (selectedLocation != null && selectedLocation?.id == location.id) {
                return
            }
            locationViewModel.selectLocation(location)
            // If the fragment is detached, the location is still selected, but the preference save
            // and the widget scheduling are skipped.
            context?.let {context ->
                saveLocationPreference(context, preferenceStorage)
                weatherWidgetProvider.scheduleUpdates(context, workManager)
            }
        }

        override fun onGraphTypeSelectorRequested(graphType: NbcChartView.GraphType, listener: GraphTypeSelectorFragment.DismissListener) {
            val dialog = GraphTypeSelectorFragment.newInstance(graphType)
                .setDismissListener(listener)
            dialog.show(childFragmentManager, GraphTypeSelectorFragment::class.java.simpleName)
        }

        override fun onLocationBarClicked() {
            (parentFragment as WeatherFragment).showLocationSettings()
        }
    }

// @formatter:on

    private fun handleVideoResult(result: ApiResult<GalleryResponse>) {
        // Loading results are only logged.
        if (result is ApiResult.Loading) {
            Timber.d("Loading")
        } else if (result is ApiResult.Success) {
            val response = result.data
            // A null item page returns from the whole method. Each GalleryItem overwrites the
            // gallery, the next page and the ads, and each VideoItem overwrites latestVideo, so
            // the last item of each kind wins.
            for (item in response.itemPage?.items ?: return) {
                if (item is GalleryItem) {
                    binding.weatherForecastView.setGallery(item)
                    weatherViewModel.setNextPage(response.itemPage.nextPage)
                    binding.weatherForecastView.setAds(weatherViewModel.getAdSlot("BANNER AD"),
                        weatherViewModel.getAdSlot("BOX AD"))
                } else if (item is VideoItem) {
                    latestVideo = item
                    binding.weatherForecastView.setVideo(item)
                }
            }
        } else if (result is ApiResult.Error) {
            // An error clears both the gallery card and the video card.
            binding.weatherForecastView.setGallery(null)
            binding.weatherForecastView.setVideo(null)
            Timber.d(result.exception.toString())
        }
    }

    private fun handleWeatherResult(result: ApiResult<WeatherDetails>) {
        if (result is ApiResult.Loading) {
            // Nothing to do while loading.
        } else if (result is ApiResult.Success) {
            val weather = result.data
            forecastLinks = weather.links
            // Both also blocks receive the same alerts object. Null alerts or null counts show 0.
            weather.alerts.also {
                binding.weatherAlertsTabView.setWeatherAlertsCount(it?.weatherAlerts?.count ?: 0)
            }.also {
                binding.weatherAlertsTabView.setSchoolClosingAlertsCount(it?.schoolClosingAlerts?.count ?: 0)
            }
            latestWeather = weather
            // Once ads are initialized, the redraw is left to handleLoadingState when loading
            // ends.
            if(!weatherViewModel.isAdsInitialized){
                binding.weatherForecastView.updateForecast(weatherViewModel, weather)
            }
        } else if (result is ApiResult.Error) {
            Timber.d(result.exception.toString())
        }
    }

    private fun handleLocations(result: List<SavedLocation>?) {
        val gpsEnabled = locationViewModel.isGpsEnabled()
        // The first location flagged isSelected wins, and if none is flagged the result is null.
        selectedLocation = result?.find(SavedLocation::isSelected)
        // A null list is shown as an empty list.
        binding.weatherForecastView.setLocations(result ?: listOf(), gpsEnabled)
    }

    private fun handleSmilResult(smil: SmilDocument?) {
        val video = selectedVideo
        val media = smil?.media
        // Play tracking happens only when a video was clicked and the SMIL document has media.
        if (video != null && media != null) {
            // The stream the SMIL names is where the clicked video plays from.
            val playing = video.copy(sourceId = media.url)
            selectedVideo = playing
            analyticsManager.trackVideoPlay(
                playing,
                VideoPlayerType.WEATHER_PLAYER,
                Template.WEATHER_LANDING,
                ContinuousPlay.FIRST_PLAY,
                ContentType.WEATHER
            )
            // The ready event is sent after the play event.
            analyticsManager.trackVideoReady()
        }
    }

    private fun handleLoadingState(loading: Boolean) {
        val weather = latestWeather
        // While loading is true, or before any weather has arrived, the progress bar stays up.
        if (!loading && weather != null) {
            binding.progressBar.visibility = View.GONE
            binding.weatherForecastView.visibility = View.VISIBLE
            binding.weatherForecastView.updateForecast(weatherViewModel, weather)
        }
    }

    private val backPressedCallback =
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                // While the callback is enabled, it consumes back presses and animates the panel
                // only when the forecast view is offset.
                if (binding.weatherForecastView.translationY != 0f) {
                    animateWeatherPanel(false)
                }
            }
        }

    private fun onCloseClick(view: View) {
        animateWeatherPanel(false)
    }
    // @formatter:off

    fun showRadarAd(radarAdManager: RadarAdManager) {
        // Lowering loadingOverride and showing the forecast view come before the ad is loaded into
        // its container.
        weatherViewModel.loadingOverride.value = false
        binding.weatherForecastView.visibility = View.VISIBLE
        radarAdManager.loadAd(binding.radarAdContainer, weatherViewModel.getAdSlot("RADAR AD"))
    }

    fun clearAlerts() {
        // Lowers loadingOverride and clears the tab selection, which triggers onSelectionCleared.
        weatherViewModel.loadingOverride.value = false
        binding.weatherAlertsTabView.clearSelection()
    }

    /**
     * When visible is true, the forecast view slides down by the root height, ends GONE, and the
     * close button appears. When false, it returns to 0, the tab selection clears and the close
     * button hides. Each call installs a new listener.
     */
    private fun animateWeatherPanel(visible: Boolean) {
        if (isBindingReady) {
            binding.scrollView.setScrollY(0)
            // The back callback is enabled only while the web panel is open.
            backPressedCallback.isEnabled = visible
            binding.weatherForecastView.animate()
                .translationY(if (visible) binding.root.height.toFloat() else 0f)
                .setListener(object : Animator.AnimatorListener {

                    override fun onAnimationStart(animation: Animator) {
                        // The view is made visible on start, so the slide shows even if the view
                        // was GONE.
                        binding.weatherForecastView.visibility = View.VISIBLE
                    }

                    private fun applyFinalState() {
                        if(!visible) {
                            binding.weatherAlertsTabView.clearSelection()
                        }
                        binding.closeButton?.visibility = if (visible) View.VISIBLE else View.GONE
                        binding.weatherForecastView.visibility = if (visible) View.GONE else View.VISIBLE
                    }

                    // A cancelled animation still applies the final state, so an interrupted slide
                    // ends in a consistent layout.
                    override fun onAnimationCancel(animation: Animator) {
                        applyFinalState()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        applyFinalState()
                    }

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                .start()
        }
    }

    fun showAlertsTab() {
        // Hides the forecast view and raises the alerts tab above its siblings.
        binding.weatherForecastView.setVisibility(View.GONE)
        binding.weatherAlertsTabView.bringToFront()
    }

    fun updateSlideOffset(slideOffset: Float) {
        val distance = binding.weatherAlertsTabView.getHeight()
        // The offset is clamped only from above. For example, a tab height of 200 and an offset of
        // 0.5 move the header and forecast view by -100, with alpha 0.5.
        val slide = if (slideOffset > 1) 1f else slideOffset
        binding.headerOverlay?.apply {
            bringToFront()
            translationY = (-distance * slide)
            alpha = slide
            visibility = if (slide == 0f) View.INVISIBLE else View.VISIBLE
        }
        binding.weatherForecastView.translationY = (-distance * slide)
        // At slide 1 the tab is hidden. At slide 0 the header overlay and the web view are hidden
        // instead.
        binding.weatherAlertsTabView.setVisibility(if ((1 - slide) == 0f) View.INVISIBLE else View.VISIBLE)
        binding.webView.setVisibility(if ((slide) != 0f) View.VISIBLE else View.INVISIBLE)
    }

    fun applySlideTranslation(slideOffset: Float) {
        val distance = binding.weatherAlertsTabView.getBottom().toFloat()
        // For example, with a bottom of 300, offset 0 gives -300, offset 0.25 gives -225, and
        // offset 1 gives 0.
        binding.weatherForecastView.setTranslationY(distance * slideOffset - distance)
    }

    fun showVideoPanel(panelOffset: Int) {
        binding.weatherForecastView.setVisibility(View.VISIBLE)
        // The translation is twice the offset, so an offset of 40 moves the view by 80. At an
        // offset of 0 the web view is hidden.
        binding.weatherForecastView.translationY = (2f * panelOffset)
        binding.webView.setVisibility(if (panelOffset == 0) View.INVISIBLE else View.VISIBLE)
        binding.weatherForecastView.bringToFront()
    }
}
