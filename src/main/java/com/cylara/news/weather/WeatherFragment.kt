/*
 * Hosts the weather tab: a radar map with a forecast bottom sheet and a settings sheet on phones,
 * or a MotionLayout that switches to full-screen radar on large tablets. onViewCreated wires the
 * map, the sheet callbacks, the view model observers and a shared-preference listener. Once the
 * map reports ready and authorized, the ready callback syncs the raster layer, geo overlays and
 * map type, then starts observing the location LiveData. Each location recenters the map with a
 * marker, requests a forecast and updates the GPS button. The viewActive flag, set in
 * onViewCreated and cleared in onDestroyView, gates work that was posted but runs after the view
 * is gone.
 */
package com.cylara.news.weather

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.mapboxsdk.geometry.LatLng
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.NbcFragment
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.analytics.adobe.SwipeDirection
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.analytics.adobe.WeatherClickType
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.SharedPreferenceStorage
import com.cylara.news.core.extensions.clearStoredLocation
import com.cylara.news.core.extensions.dp
import com.cylara.news.core.extensions.viewLifecycleLazy
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.data.room.model.isCurrentLocation
import com.cylara.news.home.databinding.FragmentWeatherBinding
import com.cylara.news.news.HomePage
import com.cylara.news.utils.FragmentUtils
import com.cylara.news.viewmodel.LocationViewModel
import com.cylara.news.weather.forecast.WeatherForecastFragment
import com.cylara.news.weather.interactiveradar.MapListenerRegistry
import com.cylara.news.weather.interactiveradar.NbcGeoCallOutView
import com.cylara.news.weather.interactiveradar.RadarAdManager
import com.cylara.news.weather.interactiveradar.RadarEventListener
import com.cylara.news.weather.interactiveradar.RadarLayer
import com.cylara.news.weather.interactiveradar.RadarLayerLocalizer
import com.cylara.news.weather.interactiveradar.WsiMapLifeCycleManager
import com.cylara.news.weather.interactiveradar.settings.MapLayerSettingsFragment
import com.cylara.news.weather.interactiveradar.settings.RadarLayerAdapter
import com.cylara.news.weather.settings.LocationSettingsFragment
import com.nbcuni.nbcots.nbcdfw.android.R
import com.weather.pangea.event.CameraChangedEvent
import com.weather.pangea.map.camera.CancelableCallback
import com.weather.pangea.model.overlay.Anchor
import com.weather.pangea.model.overlay.IconBuilder
import com.wsi.mapsdk.map.OnWSIMapViewReadyCallback
import com.wsi.mapsdk.map.WSIMap
import com.wsi.mapsdk.map.WSIMapRasterLayer
import com.wsi.mapsdk.map.WSIMapType
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.markers.WSIMarkerView
import com.wsi.mapsdk.radar.RadarStatus
import com.wsi.mapsdk.radar.SmartRadarManager
import com.wsi.mapsdk.radar.StatusMsg
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.roundToInt
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/** Weather tab showing the interactive radar map with a forecast sheet. */
@AndroidEntryPoint(NbcFragment::class)
class WeatherFragment :
    Hilt_WeatherFragment<FragmentWeatherBinding>(FragmentWeatherBinding::inflate),
    View.OnClickListener {

    /**
     * Receives page views, tap events and forecast sheet swipe events, and is injected by Hilt.
     */
    @Inject
    lateinit var analyticsManager: AnalyticsManager

    /**
     * Holds the selected layer, map type, overlays and home page. onViewCreated and onDestroyView
     * cast it to SharedPreferenceStorage to manage preferenceListener, so any other implementation
     * fails that cast with ClassCastException.
     */
    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    @Inject
    lateinit var configUtils: ConfigUtils

    /**
     * Loads the radar ad into radarAdContainer when radar goes full screen, shows it in the
     * collapsed forecast fragment, and is destroyed in onDestroyView.
     */
    @Inject
    lateinit var radarAdManager: RadarAdManager

    @Inject
    lateinit var weatherManager: WeatherManager

    /**
     * Built on first access from the view model's layer configuration and the stored selection,
     * with an empty string when nothing is stored. It needs mapView and a context, so it must not
     * be read before onViewCreated. syncRadarLayers changes this list in place.
     */
    private val radarLayers: ArrayList<RadarLayer> by viewLifecycleLazy {
        RadarLayerLocalizer.createLayers(
            mapView,
            requireContext(),
            weatherViewModel.radarLayers,
            preferenceStorage.getSelectedLayer() ?: ""
        )
    }

    /**
     * Last slide offset seen by forecastSheetCallback, and -1 until the first slide. Phones save
     * it under FORECAST_STATE and restoreSheetState replays it.
     */
    private var lastSlideOffset = -1f

    /**
     * Scoped to the host activity, so other fragments of that activity share these instances.
     */
    private val weatherViewModel: WeatherViewModel by activityViewModels()
    private val locationViewModel: LocationViewModel by activityViewModels()

    /**
     * The callback passed to the adapter opens the map layer settings sheet.
     * setRadarControlsVisible fills or empties the list, and syncRadarLayers fills it directly on
     * large tablets.
     */
    private val layerAdapter by viewLifecycleLazy {
        RadarLayerAdapter(preferenceStorage, analyticsManager) {
            showMapLayerSettings()
        }
    }

    /**
     * initApiKey is called on it in onCreate, before any map view exists. onViewCreated later
     * gives it the map view and adds it as a view lifecycle observer.
     */
    private val wsiLifeCycleManager = WsiMapLifeCycleManager()

    /**
     * Mirrors the last value passed to setRadarControlsVisible, and phones save it under
     * RADAR_VISIBILITY.
     */
    private var radarVisible = false
    /**
     * True only between onViewCreated and onDestroyView. Posted runnables, sheet callbacks and map
     * callbacks check it so they don't touch binding after the view is destroyed.
     */
    private var viewActive = false
    /**
     * Last location delivered by locationObserver. It drives the GPS icon and lets a GPS tap
     * reload the current location instead of starting a new request.
     */
    private var savedLocation: SavedLocation? = null
    /**
     * Set together with savedLocation. While it is null, updateWeatherForLocation does nothing.
     */
    private var latLng: LatLng? = null
    /**
     * Phone-only sheet behaviors. Both stay null on large tablets, and the safe calls used
     * throughout depend on that.
     */
    private var forecastBehavior: BottomSheetBehavior<FragmentContainerView>? = null
    private var layerBehavior: BottomSheetBehavior<FragmentContainerView>? = null
    /**
     * Marker from the last loadLocationWeather call. It is removed before a new one is added, so
     * the map shows at most one location pin.
     */
    private var currentMarker: WSIMarkerView? = null

    /**
     * Read through binding, so it is valid only while the view exists.
     */
    private val mapView: WSIMapView
        get() = binding.mapView

    /**
     * Looked up again on every read. It is null when the container is empty or holds another
     * fragment type.
     */
    private val forecastFragment: WeatherForecastFragment?
        get() = childFragmentManager.findFragmentById(R.id.weatherForecast) as? WeatherForecastFragment

    /**
     * Found in the activity layout, not in this fragment's view, and null if the activity has no
     * such view.
     */
    private val bottomNavigation: BottomNavigationView?
        get() = requireActivity().findViewById(R.id.bottomNavigation)

    /** The stored layer, with live radar mapped to the default layer. */
    private val selectedRasterLayer: WSIMapRasterLayer?
        get() {
            val layerName = if (preferenceStorage.getSelectedLayer() == getString(R.string.live_radar)) {
                getString(R.string.default_layer)
            } else {
                preferenceStorage.getSelectedLayer()
            }
            // Null when no available raster layer has exactly that name. In that case updateLegend
            // falls back to the road index legend.
            return mapView.wsiMap.availableRasterLayers.firstOrNull { it.name == layerName }
        }

    /**
     * Registry given to the map as its delegate once the map is ready, and to both radar timelines
     * in loadLocationWeather. Its one listener refreshes the live radar label whenever the active
     * raster layer changes. onDestroyView clears it.
     */
    private val radarDelegate = MapListenerRegistry().apply {
        register(object : RadarEventListener {
            override fun onActiveRasterLayerChanged(rasterLayer: WSIMapRasterLayer) {
                updateSelectedLayerLabel(rasterLayer)
            }
        })
    }

    /** Map ready callback */
    private val mapReadyCallback = OnWSIMapViewReadyCallback { view ->
        view.post {
            // The checks run in a posted runnable, so the view may already be inactive. Without a
            // ready, authorized map nothing is synced and the location observer is never attached.
            if (view.isReady() && WSIMapView.isAuthorized() && viewActive) {
                // Layers, overlays and map type are applied before the location observer is
                // attached, so any location it delivers is handled on a configured map.
                syncRadarLayers()
                syncGeoOverlays()
                applyMapType()

                view.wsiMap.setDelegate(radarDelegate)

                view.smartRadarManager?.setOnSmartRadarListener(RadarListener())

                // Bound to viewLifecycleOwner, so the subscription ends with the view.
                locationViewModel.location.observe(viewLifecycleOwner, locationObserver)
            }
        }
    }

    /**
     * Runs at construction, before any lifecycle callback.
     */
    init {
        FragmentUtils.register(this)
    }

    /**
     * If a GPS request was pending, the stored location is cleared and the GPS button leaves its
     * animating state. The requesting flag is reset on every delivery. The location is then
     * cached, a forecast is requested and the map recenters on it.
     */
    private val locationObserver =
        Observer<SavedLocation> { location ->
            if (locationViewModel.isRequestingLocation()) {
                requireContext().clearStoredLocation(preferenceStorage)
                setGpsButtonState(false)
            }
            locationViewModel.setRequestingLocation(false)
            savedLocation = location

            // Must be set before updateWeatherForLocation, which skips the forecast while it is
            // null.
            latLng = LatLng(location.latitude, location.longitude)
            updateWeatherForLocation()
            loadLocationWeather(location)
        }

    /** Animates map to location */
    private val cameraCallback = object : CancelableCallback {
        override fun onCancel() {
            // view is null when the animation ends after the view is destroyed, and then nothing
            // is posted.
            view?.post {
                weatherViewModel.showLoading(false)
            }
        }

        override fun onFinish() {
            view?.post {
                // The finish path also redraws the GPS icon, which reads binding, so it stops once
                // the view is inactive.
                if (!viewActive) return@post
                scheduleGpsButtonUpdate()
                weatherViewModel.showLoading(false)
            }
        }
    }

    /**
     * Last settled forecast sheet state. Analytics uses it to detect a real change and to choose
     * the swipe direction into half-expanded. It is -1 until onViewCreated sets it to
     * half-expanded.
     */
    private var lastSheetState = -1

    /** Forecast panel callback */
    private val forecastSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        // Maps the sheet top to newY, which is 0 at the half-expanded top and 1 at the collapsed
        // top. Example: a 1000 px sheet with halfExpandedRatio 0.5 and peekHeight 200 gives
        // normalHeight 500 and maxY 800, so top 650 gives newY 0.5.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // restoreSheetState and onForecastCollapsedLoaded also call this directly, and the
            // same guard covers them.
            if (!viewActive) return
            lastSlideOffset = slideOffset
            val top = bottomSheet.top
            val normalHeight = getHalfExpandedTop(bottomSheet)
            val maxY = getCollapsedTop(bottomSheet)
            // This is a float division, so maxY equal to normalHeight yields infinity or NaN
            // instead of throwing.
            val newY = (top - normalHeight).toFloat() / (maxY - normalHeight)
            // The sheet reports negative offsets between collapsed and hidden, and applyMapOffset
            // clamps them, so the map moves only while the sheet is above collapsed.
            applyMapOffset(slideOffset)

            forecastFragment?.let { fragment ->

                if (weatherViewModel.fullScreenPanel.value == true) {

                    // In full-screen panel mode, top 0 shows the alerts tab. At or below half
                    // height the content follows newY. Between those two, the video panel gets the
                    // pixels above half height, e.g. top 300 with normalHeight 500 gives 200.
                    when {
                        top == 0 -> fragment.showAlertsTab()
                        top >= normalHeight -> fragment.updateSlideOffset(newY)
                        else -> {
                            val delta = normalHeight - top
                            fragment.showVideoPanel(if (delta < 0) 0 else delta)
                        }
                    }
                } else {

                    // Above half height the content gets a ratio of the half height, e.g. top 250
                    // over 500 gives 0.5. At or below half height it follows newY as in
                    // full-screen mode.
                    if (top < normalHeight) {

                        fragment.applySlideTranslation(top.toFloat() / normalHeight)

                    } else {

                        fragment.updateSlideOffset(newY)
                    }
                }
            }
            // Progress changes only between collapsed and hidden, where slideOffset runs from 0 to
            // -1. Hiding the sheet therefore drives the MotionLayout from 0 to 1.
            if (slideOffset <= 0f) {
                binding.motionLayout.setProgress(-slideOffset)
            }

        }

        // Returns without any change until a forecast fragment is present.
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (!viewActive) return
            val fragment = forecastFragment ?: return
            // Back is intercepted in every state except half-expanded, where it goes to the next
            // callback in the dispatcher.
            backCallback.isEnabled = newState != BottomSheetBehavior.STATE_HALF_EXPANDED
            // Shows controls only for hidden. Dragging and settling therefore hide the controls
            // and empty the layer list until a settled state arrives, and the branches below set
            // the final visibility.
            setRadarControlsVisible(newState == BottomSheetBehavior.STATE_HIDDEN)

            // Analytics only on a real state change, never to or from the hidden state
            if (newState != lastSheetState && lastSheetState != BottomSheetBehavior.STATE_HIDDEN && newState != BottomSheetBehavior.STATE_HIDDEN) {
                // Runs before lastSheetState is updated below, because trackSheetSwipe reads the
                // previous state to choose a direction.
                trackSheetSwipe(newState)
            }
            when (newState) {
                // Each settled state records itself in lastSheetState, while dragging and settling
                // never do.
                BottomSheetBehavior.STATE_EXPANDED -> {
                    setBottomNavHidden(false)
                    setRadarControlsVisible(false)
                    lastSheetState = newState
                }
                // Collapsed keeps the bottom nav hidden, returns the MotionLayout to its start and
                // shows the radar ad inside the forecast fragment.
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    weatherViewModel.fullScreenPanel.value = false
                    setBottomNavHidden(true)
                    binding.motionLayout.transitionToStart()
                    fragment.showRadarAd(radarAdManager)
                    setRadarControlsVisible(true)
                    lastSheetState = newState
                }
                // Hidden forecast sheet means full screen radar
                BottomSheetBehavior.STATE_HIDDEN -> {
                    weatherViewModel.fullScreenPanel.value = false
                    setBottomNavHidden(true)
                    binding.motionLayout.transitionToEnd()
                    // The full-screen ad goes into this fragment's own container, using the slot
                    // the view model returns for RADAR_AD.
                    radarAdManager.loadAd(binding.radarAdContainer, weatherViewModel.getAdSlot(RADAR_AD))
                    setRadarControlsVisible(true)
                    lastSheetState = newState
                }
                // Half-expanded clears the forecast alerts, and back handling passes on, per the
                // check above.
                BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                    weatherViewModel.fullScreenPanel.value = false
                    setBottomNavHidden(false)
                    fragment.clearAlerts()
                    setRadarControlsVisible(false)
                    lastSheetState = newState
                }
            }
        }

        // Top of the sheet when only peekHeight shows, e.g. 1000 - 200 = 800.
        private fun getCollapsedTop(view: View): Int {
            return view.height - forecastBehavior!!.peekHeight
        }

        // Top of the sheet when half-expanded, e.g. 1000 * (1 - 0.5) = 500, truncated toward zero
        // by toInt.
        private fun getHalfExpandedTop(view: View): Int {
            return (view.height.toFloat() * (1 - forecastBehavior!!.halfExpandedRatio)).toInt()
        }
    }

    /**
     * Tracks the settings sheet. Expanding it hides the radar controls and the bottom nav. Hiding
     * it shows the nav again only when the forecast sheet is expanded or half-expanded, and shows
     * radar controls only when that sheet is collapsed.
     */
    private val layerSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    setRadarControlsVisible(false)
                    setBottomNavHidden(true)
                }

                BottomSheetBehavior.STATE_HIDDEN -> {
                    if (forecastBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                        setBottomNavHidden(false)
                    } else if (forecastBehavior?.state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                        setBottomNavHidden(false)
                    }
                    setRadarControlsVisible(forecastBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED)
                }
            }
        }
    }
    /**
     * Reacts to preference changes while the view exists. Map type changes re-theme the map and
     * legend, layer changes re-sync the layers, overlay changes re-sync the overlays, and other
     * keys are ignored. It has no viewActive guard and relies on being unregistered in
     * onDestroyView.
     */
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->

            when (key) {

                "MAP_TYPE" -> {
                    // updateLegend reads the same new map type preference to choose the light or
                    // dark legend drawable.
                    applyMapType()
                    updateLegend()
                }

                "SELECTED_LAYER" -> syncRadarLayers()

                "SELECTED_OVERLAYS" -> syncGeoOverlays()
            }
        }

    /** Expand sheet observer */
    private val expandSheetObserver =
        Observer<Boolean> { shouldExpand ->
            if (shouldExpand) {
                // Only true expands. The sheet callback writes false to this LiveData, and
                // collapsing goes through collapsePanel instead.
                expandForecastSheet()
            }
        }

    /** Collapse sheet observer */
    private val collapseSheetObserver =
        Observer<Boolean> { _ ->
            collapseForecastSheet()
        }

    /** Location permission result */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            val allGranted = permissions.all { it.value == true }

            when {
                // All granted restarts the location request. An empty result map also counts as
                // granted, because all returns true on an empty map.
                allGranted -> requestCurrentLocation()

                // A denial where the system reports that no rationale should be shown opens
                // LocationPermissionDialog. Both denial branches reset the GPS button.
                !shouldShowRequestPermissionRationale(
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) -> {
                    LocationPermissionDialog.newInstance(false)
                        .show(childFragmentManager, LocationPermissionDialog.TAG)
                    setGpsButtonState(false)
                }

                else -> {
                    setGpsButtonState(false)
                }
            }
        }

    /**
     * Shared click handler for the info button, the two map control buttons and, on phones only,
     * the full-screen button.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.currentLocation -> {

                // If current location already active, just reload it
                if (savedLocation?.isCurrentLocation() == true) {
                    // The !! holds because isCurrentLocation returned true, which can only happen
                    // for a non-null savedLocation.
                    loadLocationWeather(savedLocation!!)
                } else {

                    // Otherwise request new current location
                    locationViewModel.setRequestingLocation(true)
                    // locationObserver reads this flag, clears the stored location, stops the
                    // animation and resets the flag.
                    setGpsButtonState(true)
                    requestCurrentLocation()
                }
            }

            R.id.locations -> showLocationSettings()

            R.id.info_button -> {
                // Toggles only the legend, and setRadarControlsVisible overwrites it on the next
                // sheet state change.
                binding.radarLegend.isVisible = !binding.radarLegend.isVisible
            }

            R.id.fullScreen -> {
                // Reachable only on phones, because this listener is set in the non-tablet branch
                // of onViewCreated.
                toggleFullScreenRadar(v as ImageView)
            }
        }
    }

    /**
     * Any forecast state other than hidden goes to hidden, which is full-screen radar, and shows
     * the collapse icon. Hidden goes back to collapsed. Nothing happens on tablets, where
     * forecastBehavior is null.
     */
    private fun toggleFullScreenRadar(view: ImageView) {
        forecastBehavior?.let { behaviour ->

            val type: WeatherClickType
            val newState =
                if (behaviour.state != BottomSheetBehavior.STATE_HIDDEN) {
                    type = WeatherClickType.RADAR_FULL_SCREEN
                    view.setImageResource(R.drawable.ic_collapse_full_screen)
                    setBottomNavHidden(true)
                    BottomSheetBehavior.STATE_HIDDEN
                } else {
                    type = WeatherClickType.RADAR_DEFAULT
                    view.setImageResource(R.drawable.ic_full_screen)
                    BottomSheetBehavior.STATE_COLLAPSED
                }

            // The state change reaches forecastSheetCallback, which handles the MotionLayout, the
            // ads and the controls for the new state.
            behaviour.state = newState
            analyticsManager.trackAction(ActionModule.WEATHER_CLICK, type.toString())
        }
    }

    /**
     * Passed to the location view model for resolution prompts. OK retries the location request,
     * and any other result resets the GPS button.
     */
    private val intentSenderLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                requestCurrentLocation()
            } else {
                setGpsButtonState(false)
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with request code 2222 get the same OK or reset handling as
        // intentSenderLauncher.
        if (requestCode == 2222) {
            if (resultCode == Activity.RESULT_OK) {
                requestCurrentLocation()
            } else {
                setGpsButtonState(false)
            }
        }
    }

    /**
     * Only large tablets react. The loading indicator shows and is hidden again on the map view's
     * next posted pass.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!isLargeTablet) return

        weatherViewModel.showLoading(true)

        mapView.post {
            weatherViewModel.showLoading(false)
        }
    }

    /**
     * Starts disabled, and forecastSheetCallback enables it in every state except half-expanded.
     * When enabled, back returns the sheet to half-expanded, and that state disables the callback
     * again.
     */
    private val backCallback =
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                // Hidden and collapsed return early. The second check covers expanded and
                // transient states, so every enabled path ends at half-expanded.
                if (forecastBehavior?.state == BottomSheetBehavior.STATE_HIDDEN ||
                    forecastBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED
                ) {
                    forecastBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                    return
                }

                if (forecastBehavior?.state != BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    forecastBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                }
            }
        }

    /**
     * initApiKey runs before super.onCreate and before any map view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        wsiLifeCycleManager.initApiKey(requireContext(), weatherViewModel.wsiSDK)

        // Registered with this fragment as owner, so the dispatcher removes it when the fragment
        // is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
        super.onCreate(savedInstanceState)
    }

    /**
     * Tears down while binding is still valid and calls super last. The bottom nav is restored
     * first because it belongs to the activity and outlives this view.
     */
    override fun onDestroyView() {
        setBottomNavHidden(false)
        // Cleared early so that callbacks and posted runnables firing during teardown return at
        // their guards.
        viewActive = false
        // Detaching the adapter keeps the list from holding layerAdapter after this view is gone.
        binding.layers.adapter = null
        radarAdManager.destroy()
        radarDelegate.clear()

        // The radar listener and delegate are detached and the radar managers stopped before
        // onDestroy.
        mapView.apply {
            smartRadarManager?.setOnSmartRadarListener(null)
            radarStatusManager?.stop()
            smartRadarManager?.stop()
            setDelegate(null)
            onDestroy()
        }

        // Detach swipe listener from Forecast Sheet
        forecastBehavior?.removeBottomSheetCallback(forecastSheetCallback)

        // Detach swipe listener from Layer Sheet
        layerBehavior?.removeBottomSheetCallback(layerSheetCallback)

        // Unregister SharedPreference listener
        (preferenceStorage as SharedPreferenceStorage).unregisterOnSharedPreferenceChangeListener(preferenceListener)
        super.onDestroyView()
    }

    /**
     * Camera events arrive only between onResume and onPause, matching the registration in
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        mapView.wsiMap.eventBus.unregister(this)
    }

    /**
     * Registers for camera events and refreshes the forecast. The refresh does nothing until a
     * location is known and the map is ready.
     */
    override fun onResume() {
        super.onResume()
        mapView.wsiMap.eventBus.register(this)
        updateWeatherForLocation()
        analyticsManager.trackPageView()
    }

    /**
     * Saves only while the view is active, because mapView and binding are read. Tablets save the
     * MotionLayout state id. Phones save the slide offset and the radar control visibility for
     * restoreSheetState. Both save whether the bottom nav is translated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (!isAdded || !viewActive) return

        mapView.onSaveInstanceState(outState)

        // Save weather panel state
        if (isLargeTablet) {
            outState.putInt(MOTION_LAYOUT_STATE, binding.motionLayout.currentState)
        } else {
            outState.putFloat(FORECAST_STATE, lastSlideOffset)
            outState.putBoolean(RADAR_VISIBILITY, radarVisible)
        }

        // bottom navigation state
        outState.putBoolean(BOTTOM_NAV_STATE, isBottomNavTranslated())
    }

    /**
     * viewActive is set first so that callbacks triggered during setup pass their guards. The map
     * view gets onCreate with the saved state before its delegate and ready callback are set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewActive = true

        // Gives the manager the map view before it is added as a lifecycle observer below.
        wsiLifeCycleManager.setMapView(binding.mapView)

        // Stores the weather tab as the home page each time the view is created.
        preferenceStorage.setHomePage(HomePage.WEATHER.value)
        mapView.onCreate(savedInstanceState)

        // Call-out views are shown in binding.geoCallOut, which camera moves and hidden radar
        // controls empty.
        mapView.setDelegate(NbcGeoCallOutView(binding.geoCallOut))

        mapView.setOnMapReadyCallback(mapReadyCallback)

        // Attaches the view model's layer configuration before the ready callback syncs the layers
        // from preferences.
        RadarLayerLocalizer.attachLayers(mapView, weatherViewModel.radarLayers)

        viewLifecycleOwner.lifecycle.addObserver(wsiLifeCycleManager)

        // Observe WeatherViewModel
        weatherViewModel.apply {

            // fullScreenPanel also acts as the expand trigger. The sheet callback writes false to
            // it for collapsed, hidden and half-expanded, and only true expands the sheet.
            fullScreenPanel.observe(viewLifecycleOwner, expandSheetObserver)

            collapsePanel.observe(viewLifecycleOwner, collapseSheetObserver)

            // A new forecast refreshes only a collapsed sheet. The refresh is posted so it runs
            // after the current layout pass.
            forecast.observe(viewLifecycleOwner) {
                if (forecastBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    binding.weatherForecast.post {
                        onForecastCollapsedLoaded()
                    }
                }
            }
        }
        // When the radar ad fails, the collapsed sheet shrinks to a 119 dp peek and the ad
        // container is removed from layout.
        radarAdManager.setOnAdFailedListener {
            // Adjust sheet layout
            forecastBehavior?.peekHeight = 119.dp
            binding.radarAdContainer.isGone = true
        }

        binding.infoButton.setOnClickListener(this)
        binding.mapControl.locations.setOnClickListener(this)
        binding.mapControl.currentLocation.setOnClickListener(this)

        // Tablets use the MotionLayout and create neither bottom sheet. Phones use both sheets and
        // the full-screen button.
        if (isLargeTablet) {
            binding.motionLayout.addTransitionListener(TransitionListener())
            if (savedInstanceState != null) {
                // Any saved id other than the start state restores full-screen radar. A missing
                // key reads as 0, which is not a resource id, so it also transitions to the end.
                val startId = savedInstanceState.getInt(MOTION_LAYOUT_STATE)
                if (binding.motionLayout.startState != startId) {
                    binding.motionLayout.transitionToEnd()
                    view.post {
                        setBottomNavHidden(true)
                    }
                }
            }
        } else {
            binding.fullScreen.setOnClickListener(this)
            // Starts half-expanded with lastSheetState matching, so the first settled change is
            // compared against half-expanded.
            val behavior = BottomSheetBehavior.from(binding.weatherForecast)
                .apply {
                    addBottomSheetCallback(forecastSheetCallback)
                    state = BottomSheetBehavior.STATE_HALF_EXPANDED
                    lastSheetState = BottomSheetBehavior.STATE_HALF_EXPANDED
                }
            // Posted so that the root and the sheet have measured heights when applyMapOffset and
            // onSlide run.
            binding.root.post { restoreSheetState(behavior, savedInstanceState) }
            forecastBehavior = behavior

            // Settings sheet starts hidden
            layerBehavior = BottomSheetBehavior.from(binding.fragmentContainer).apply {
                addBottomSheetCallback(layerSheetCallback)
                // Starts hidden, and setForecastExpanded opens it from both settings screens.
                state = BottomSheetBehavior.STATE_HIDDEN
            }
        }

        binding.layers.adapter = layerAdapter

        (preferenceStorage as SharedPreferenceStorage).registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    /**
     * Positions the map for a half-expanded sheet even without saved state. With saved state it
     * replays the slide offset, then the nav and controls. Example: a saved offset of -0.4 sets
     * MotionLayout progress 0.4 and leaves the map untranslated.
     */
    private fun restoreSheetState(
        behavior: BottomSheetBehavior<FragmentContainerView>,
        bundle: Bundle?
    ) {
        if (!viewActive) return
        // Uses halfExpandedRatio as the slide offset, e.g. 0.5 with a 2000 px root moves the map
        // up by 1000 * 0.5 = 500 px.
        applyMapOffset(behavior.halfExpandedRatio)
        bundle?.let { state ->
            // 1. Restore slide position
            lastSlideOffset = state.getFloat(FORECAST_STATE)
            forecastSheetCallback.onSlide(binding.weatherForecast, lastSlideOffset)
            // 2. Restore bottom nav visibility
            setBottomNavHidden(state.getBoolean(BOTTOM_NAV_STATE, false))
            // 3. Restore radar controls visibility
            setRadarControlsVisible(state.getBoolean(RADAR_VISIBILITY, false))
        }
    }

    /**
     * Replays offset 0, the collapsed position, so newly loaded forecast content is laid out for
     * the collapsed sheet.
     */
    private fun onForecastCollapsedLoaded() {
        if (!viewActive) return
        // Refresh collapsed panel UI
        forecastSheetCallback.onSlide(binding.weatherForecast, 0f)
    }

    /** Expand forecast panel */
    private fun expandForecastSheet() {
        // forecastSheetCallback then shows the bottom nav and hides the radar controls once the
        // sheet settles expanded.
        forecastBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /** Bring an expanded forecast panel back to half height */
    private fun collapseForecastSheet() {
        if (forecastBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            forecastBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }
    }

    /** Slides the bottom navigation out of view when [hidden], back in otherwise. */
    private fun setBottomNavHidden(hidden: Boolean) {
        // Returns without animating when y already equals the target. Example: hiding a 56 px nav
        // animates translationY to 56. The comparison uses y, which is the layout top plus the
        // translation.
        val nav = bottomNavigation ?: return

        nav.animate().translationY(
            when {
                hidden && nav.y != nav.height.toFloat() -> nav.height.toFloat()
                !hidden && nav.y != 0f -> 0f
                else -> return
            }
        ).apply {
            // 350 ms with ease-in-out. Calling again during a running animation replaces the
            // translation target.
            duration = 350
            interpolator = AccelerateDecelerateInterpolator()
        }.start()
    }

    /**
     * Shows or hides the info button, legend, full-screen button and layer chips together, and
     * records the value in radarVisible. Hiding also empties any geo call-out and the layer list.
     * Showing refills the list from radarLayers, which is built on first access.
     */
    private fun setRadarControlsVisible(visible: Boolean) {
        if (!visible) {
            binding.geoCallOut.removeAllViews()
        }
        radarVisible = visible
        binding.infoButton.isVisible = visible
        binding.radarLegend.isVisible = visible
        binding.fullScreen.isVisible = visible
        if (visible) {
            layerAdapter.setLayers(
                radarLayers
            )
        } else {
            layerAdapter.clearLayers()
        }
    }

    /** Moves the map up with the forecast sheet. */
    private fun applyMapOffset(slideOffset: Float) {
        if (!viewActive) return
        // Negative offsets are clamped so the map never moves below its rest position. Example: a
        // root of 1601 px halves to 800 by integer division, and offset 0.5 gives translationY
        // -400.
        val offset = if (slideOffset < 0f) 0f else slideOffset
        mapView.translationY = -(binding.root.height / 2) * offset
        mapView.wsiMap.mapSettings?.setLogoMargins(10.dp, 0, 0, abs(offset.roundToInt()))
    }

    /**
     * Shows the selected icon only for the current-location entry. Any other location, or none
     * yet, shows unselected.
     */
    private fun applyGpsButtonState() {
        if (!viewActive) return
        val iconId = if (savedLocation?.isCurrentLocation() == true) {
            R.drawable.ic_gps_selected
        } else {
            R.drawable.ic_gps_unselected
        }

        binding.mapControl.currentLocation.setBackgroundResource(iconId)
    }

    /**
     * Restarts the animation from its first frame. It does nothing if the background is not an
     * AnimationDrawable, e.g. after the icon was reset.
     */
    private fun startGpsAnimation() {
        if (!viewActive) return

        val background = binding.mapControl.currentLocation.background

        if (background is AnimationDrawable) {
            if (background.isRunning) {
                background.stop()
            }
            background.start()
        }
    }
    /**
     * Deferred to the next pass of the view's message queue.
     */
    private fun scheduleGpsButtonUpdate() {
        view?.post { applyGpsButtonState() }
    }

    /**
     * Active swaps in the toggle drawable and starts it in a posted runnable. Inactive always
     * shows unselected, whatever savedLocation holds.
     */
    private fun setGpsButtonState(active: Boolean) {
        if (active) {
            // While locating, show the progress animation
            binding.mapControl.currentLocation
                .setBackgroundResource(R.drawable.ic_gps_toggle)

            view?.post {
                startGpsAnimation()
            }
        } else {
            binding.mapControl.currentLocation
                .setBackgroundResource(R.drawable.ic_gps_unselected)
        }
    }

    /**
     * The view model receives both launchers, so their results come back to this fragment. The
     * callback resets the GPS button only when it reports false, and granted or OK results call
     * this method again.
     */
    private fun requestCurrentLocation() {

        locationViewModel.requestCurrentLocation(
            this,
            permissionLauncher,
            intentSenderLauncher = intentSenderLauncher
        ) { permissionRequested ->

            if (!permissionRequested) {
                setGpsButtonState(false)
            }
        }
    }

    /**
     * Replaces whatever the settings container holds. State loss is allowed, so a commit after
     * onSaveInstanceState does not throw. runOnCommit then expands the new fragment, hides the nav
     * on phones only and opens the container.
     */
    fun showLocationSettings() {
        childFragmentManager.commit(allowStateLoss = true) {

            val locationSettingsFragment = LocationSettingsFragment()

            replace(
                R.id.fragmentContainer,
                locationSettingsFragment,
                LocationSettingsFragment::class.java.name
            ).runOnCommit {
                locationSettingsFragment.expandBottomSheet()
                setBottomNavHidden(!isLargeTablet)
                setForecastExpanded(true)
            }
        }
    }

    /** Opens map layer settings */
    private fun showMapLayerSettings() {
        // Same flow as showLocationSettings, except that the container is made visible at once,
        // before the commit executes.
        childFragmentManager.commit(allowStateLoss = true) {
            val layerSettingsFragment = MapLayerSettingsFragment()
            replace(
                R.id.fragmentContainer,
                layerSettingsFragment,
                MapLayerSettingsFragment::class.java.name
            )

            runOnCommit {
                layerSettingsFragment.expandSheet()
                setBottomNavHidden(!isLargeTablet)
                setForecastExpanded(true)
            }
        }

        binding.fragmentContainer.isVisible = true
    }

    /** Removes an open map layer settings sheet. */
    fun removeMapLayerSettings() {
        // Found by the class-name tag used when adding it. When it is absent, nothing changes, not
        // even the container's visibility.
        val fragment = childFragmentManager.findFragmentByTag(MapLayerSettingsFragment::class.java.name)
        if (fragment != null) {
            childFragmentManager.commit(allowStateLoss = true) {
                remove(fragment)
            }
            binding.fragmentContainer.isGone = true
        }
    }

    /** Shows or hides the settings container. */
    fun setForecastExpanded(visible: Boolean) {
        // Tablets edit the start ConstraintSet and apply it to the activity's weather layout.
        // Phones expand or collapse the settings sheet.
        if (isLargeTablet) {
            //  On tablets, hide/show container directly
            val set = binding.motionLayout.getConstraintSet(R.id.start)
            set.setVisibility(R.id.fragmentContainer, if (visible) View.VISIBLE else View.GONE)
            // requireViewById throws if the activity has no view with this id.
            val constraintLayout: ConstraintLayout = requireActivity().requireViewById(R.id.weather)
            set.applyTo(constraintLayout)
        } else {
            //  On phones, expand / collapse bottom sheet
            layerBehavior?.state =
                if (visible) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Needs a ready, authorized map and a known location. Otherwise the forecast waits for the
     * next onResume or location update.
     */
    private fun updateWeatherForLocation() {
        if (mapView.isReady() && WSIMapView.isAuthorized() && latLng != null) {
            weatherViewModel.createForecast(latLng!!)
        }
    }

    /**
     * Attaches the map's timeline and the forecast fragment's timeline, which is reset first, to
     * the radar registry. A posted step then shows loading, swaps the marker and animates the
     * camera to zoom 9.5, and cameraCallback hides loading afterwards.
     */
    private fun loadLocationWeather(location: SavedLocation) {
        binding.radarTimeLine.attach(mapView, radarDelegate)
        forecastFragment?.radarTimeLine?.let { timeLine ->
            timeLine.reset()
            timeLine.attach(mapView, radarDelegate)
        }
        mapView.post {
            if (!viewActive) return@post

            weatherViewModel.showLoading(true)
            scheduleGpsButtonUpdate()

            // The map API takes its own LatLng type, distinct from the Mapbox one held in latLng.
            val center = com.weather.pangea.geom.LatLng(location.latitude, location.longitude)

            currentMarker?.let { marker ->
                mapView.wsiMap.removeMarker(marker)
            }

            currentMarker = RadarLayerLocalizer.addLocationMarker(
                mapView.wsiMap,
                center,
                location.isCurrentLocation()
            )

            RadarLayerLocalizer.animateToLocation(
                mapView.wsiMap,
                center,
                9.5,
                cameraCallback
            )
        }
    }

    /** Applies light/dark map type */
    private fun applyMapType() {

        val map = mapView.wsiMap

        // Compares the stored value with each type's title. Null, empty or unknown values fall
        // back to light.
        val mapType =
            when (preferenceStorage.getMapType()) {

                WSIMapType.LIGHT.title -> WSIMapType.LIGHT

                WSIMapType.DARK.title -> WSIMapType.DARK

                WSIMapType.SATELLITE_DARK.title -> WSIMapType.SATELLITE_DARK

                else -> WSIMapType.LIGHT
            }

        map.setMapType(mapType)
    }

    // Select a raster layer by name
    private fun selectRasterLayer(newLayer: String?) {
        // Live radar activates the default raster layer and enables smart radar, while any other
        // name activates its own layer with smart radar off. If no available layer matches, it
        // returns with the map and legend unchanged.
        var radarLayer = newLayer
        val isLiveRadar = radarLayer == getString(R.string.live_radar)
        if (isLiveRadar) radarLayer = getString(R.string.default_layer)

        val selected = mapView.wsiMap
            .availableRasterLayers
            .firstOrNull { it.name == radarLayer } ?: return

        // Set on every call, before the raster switch, whether or not live radar is chosen.
        mapView.smartRadarManager?.setDefaultRaster("Radar")
        mapView.wsiMap.setActiveRasterLayer(selected, mapView)
        mapView.smartRadarManager?.setEnabled(isLiveRadar)

        updateLegend(selected)
    }

    /**
     * Reconciles the chip list with the stored selection, then activates it on the map. A stored
     * id missing from the list is inserted first, and the first entry is dropped when the list
     * holds more than three, so four stays four. With nothing stored, live radar is stored, unless
     * the config default is wsisdk_LayerRadar, which stores the default layer instead.
     */
    private fun syncRadarLayers() {
        var preferredLayer = preferenceStorage.getSelectedLayer() ?: ""
        // An empty layer list skips everything, including activating a layer on the map.
        if (radarLayers.isEmpty()) return

        // add the preferred layer if it's not present
        val shouldAdd = preferredLayer.isNotEmpty() && radarLayers.none {
            it.id == preferredLayer
        }
        if (shouldAdd) {
            if (radarLayers.size > 3) {
                radarLayers.removeAt(0)
            }
            radarLayers.add(
                0, RadarLayer(
                    preferredLayer,
                    RadarLayerLocalizer.layerName(
                        requireContext(),
                        "wsi_Layer",
                        preferredLayer
                    ),
                    RadarLayerLocalizer.layerIcon(preferredLayer)
                )
            )
        } else if (preferredLayer.isEmpty()) {
            preferredLayer = getString(R.string.live_radar)
            if (configUtils.getDefaultRadarLayer() == "wsisdk_LayerRadar") preferredLayer = getString(R.string.default_layer)
            preferenceStorage.setSelectedLayer(preferredLayer)
        }

        // Populate Layer list
        if (isLargeTablet) layerAdapter.setLayers(radarLayers)

        // Select active layer
        selectRasterLayer(preferredLayer)
    }

    /**
     * Turns on each overlay whose name is in the stored set and turns off every other overlay that
     * is on. A null set turns every overlay off.
     */
    private fun syncGeoOverlays() {
        val selectedOverlays = preferenceStorage.getSelectedOverlays() ?: emptySet()
        mapView.wsiMap.allGeoOverlays.forEach { overlay ->

            if (selectedOverlays.contains(overlay.name)) {
                if (!overlay.isTurnedOn(mapView)) overlay.turnOnOverlay(mapView)
            } else if (overlay.isTurnedOn(mapView)) {
                overlay.turnOffOverlay(mapView)
            }
        }
    }

    /**
     * Defaults to selectedRasterLayer, which is how the map type listener refreshes the legend.
     * RadarOverSatellite uses the precipitation legend. Other layers use their legend name plus
     * _light or _dark, e.g. X in dark mode looks up X_dark, and fall back to the road index
     * legend.
     */
    private fun updateLegend(rasterLayer: WSIMapRasterLayer? = selectedRasterLayer) {
        // Set layer legend
        if (!mapView.isReady()) return

        val mapType: String? = preferenceStorage.getMapType()
        // Null or empty counts as light. Any other value that is not the light title, including
        // unknown ones, selects dark.
        val lightMode: Boolean = mapType.isNullOrEmpty() || mapType == WSIMapType.LIGHT.title
        if (hasLegend(rasterLayer?.name)) {
            val name: String = if (rasterLayer?.name == "RadarOverSatellite") {
                if (lightMode) "legendsprecipitation4_light" else "legendsprecipitation4_dark"
            } else {
                val legendId: String = if (lightMode) "legendsroadindex_light" else "legendsroadindex_dark"
                val legendName = rasterLayer?.getLegendName(
                    mapView.wsiMap.activeRasterLayerTimeDisplayMode,
                    true
                )
                if (legendName.isNullOrEmpty()) {
                    legendId
                } else if (lightMode) {
                    "${legendName}_light"
                } else {
                    "${legendName}_dark"
                }
            }
            // getIdentifier returns 0 when no drawable has that name, and setImageResource(0)
            // leaves the legend without an image.
            val resId = resources.getIdentifier(name, "drawable", requireContext().packageName)
            binding.radarLegend.setImageResource(resId)
        }
    }

    /**
     * Layers named in noLegendLayers skip the update. A null name is never in the array, so it
     * counts as having a legend.
     */
    private fun hasLegend(layerName: String?): Boolean {
        val array = resources.getStringArray(R.array.noLegendLayers)
        return layerName !in array
    }

    /** Shows the name of the radar currently driving the live radar entry. */
    private fun updateSelectedLayerLabel(layer: WSIMapRasterLayer?) {
        // Acts only while live radar is the stored selection. It finds the live radar chip,
        // matches the active layer name against the remote layer config and writes that name, or
        // the default local radar name, to the adapter at liveIndex + 1. Example: live radar at 0
        // updates position 1, and a missing entry gives -1 + 1 = 0.
        if (preferenceStorage.getSelectedLayer() != getString(R.string.live_radar)) return
        if (!viewActive) return

        //  Step 1: Find live radar layer
        val liveIndex = radarLayers.indexOfFirst {
            it.id == getString(R.string.live_radar)
        }
        //   Step 2: Get active remote layer config
        val active = weatherViewModel.radarLayers?.firstOrNull {
            it.name == layer?.name
        }
        //  Step 3: Resolve display name
        val name = active?.name ?: getString(R.string.current_local_radar_name)
        layerAdapter.updateLayerName(name, liveIndex + 1)
    }

    /**
     * Posted in order to the main thread by the map's event bus while the fragment is resumed. Any
     * camera move empties the call-outs and, unless a forecast is loading, resets the GPS icon.
     * cameraCallback's finish later reapplies the selected icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onCameraChanged(ignored: CameraChangedEvent) {

        binding.geoCallOut.removeAllViews()

        if (!weatherViewModel.isLoadingForecast) {
            binding.mapControl.currentLocation.setBackgroundResource(R.drawable.ic_gps_unselected)
        }
    }

    /** Track forecast panel swipe */
    private fun trackSheetSwipe(
        newState: Int
    ) {
        // Expanded counts as a swipe up and collapsed as a swipe down. Half-expanded counts as
        // down when coming from expanded and up otherwise, so lastSheetState must still hold the
        // previous state.
        when (newState) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                analyticsManager.trackSwipe(ActionModule.RADAR_SWIPE, SwipeDirection.SWIPE_UP, Template.WEATHER_LANDING, "weather")
            }

            BottomSheetBehavior.STATE_COLLAPSED -> {
                analyticsManager.trackSwipe(ActionModule.RADAR_SWIPE, SwipeDirection.SWIPE_DOWN, Template.WEATHER_LANDING, "weather")
            }

            BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                val direction = if (lastSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                    SwipeDirection.SWIPE_DOWN
                } else {
                    SwipeDirection.SWIPE_UP
                }
                analyticsManager.trackSwipe(
                    ActionModule.RADAR_SWIPE,
                    direction,
                    Template.WEATHER_LANDING,
                    "weather"
                )
            }
        }
    }

    /**
     * Matches the site case-insensitively against the configured layers. Mobile radars get the
     * storm ranger pin and other matches the fixed radar icon. No match, or no config, returns 0.
     */
    private fun getMarkerIconFor(site: String, isLight: Boolean): Int {
        for (radar in weatherViewModel.radarLayers ?: return 0) {
            if (radar.site.equals(site, ignoreCase = true)) {

                if ("mobile".equals(radar.type, ignoreCase = true)) {
                    return R.drawable.ic_storm_ranger_pin
                }

                return R.drawable.ic_fixedradar_app_icon
            }
        }
        return 0
    }

    /**
     * Any translation other than exactly 0 counts as translated, including a partial animation. A
     * missing nav also counts, because null != 0f.
     */
    private fun isBottomNavTranslated(): Boolean {
        return bottomNavigation?.translationY != 0f
    }

    /**
     * Used on tablets only. Full progress means full-screen radar, so the icon flips, the nav
     * hides and the ad loads. Zero progress restores the icon, hides the ad and shows the nav.
     * Other progress values change nothing.
     */
    private inner class TransitionListener : TransitionAdapter() {
        override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
            if (motionLayout.progress == 1f) {
                binding.fullScreen.setImageResource(R.drawable.ic_collapse_full_screen)

                setBottomNavHidden(true)
                binding.radarAdContainer.isVisible = true
                radarAdManager.loadAd(binding.radarAdContainer, weatherViewModel.getAdSlot(RADAR_AD))
            }
            if (motionLayout.progress == 0f) {
                binding.fullScreen.setImageResource(R.drawable.ic_full_screen)
                binding.radarAdContainer.isGone = true
                setBottomNavHidden(false)
            }
        }
    }

    /**
     * Set on the smart radar manager once the map is ready, and removed in onDestroyView. Most
     * callbacks only log.
     */
    private inner class RadarListener : SmartRadarManager.OnSmartRadarListener {

        override fun onSetMarker(
            marker: WSIMarkerView,
            radarStatus: RadarStatus,
            showMarkers: Boolean,
            isActive: Boolean
        ): Boolean {

            // Offline radars return false. Online ones return true, with the icon replaced only
            // when getMarkerIconFor finds the site.
            if (!radarStatus.isOnline) return false

            Timber.d("onSetMarker: ${radarStatus.isOnline} $isActive")

            val mapType = preferenceStorage.getMapType()
            val isLight = mapType.isNullOrEmpty() || mapType == WSIMapType.LIGHT.title

            val siteIcon = getMarkerIconFor(radarStatus.site, isLight)

            if (siteIcon != 0) {
                ContextCompat.getDrawable(requireContext(), siteIcon)?.let { drawable ->
                    val builder = IconBuilder(drawable)
                    // Anchored at its center, so the icon sits centered on the marker position.
                    builder.setAnchor(Anchor.CENTER)
                    marker.setIcon(builder.build())
                }
            }

            return true
        }

        override fun onShowMarkerInfo(
            wsiMapView: WSIMapView,
            markerView: WSIMarkerView,
            index: Int
        ) {
            Timber.d("onShowMarkerInfo: ${wsiMapView.wsiMap.activeRasterLayer}")
        }

        override fun onStatusChanged(radarStatus: Collection<RadarStatus>) {
            Timber.d("onStatusChanged: $radarStatus")
        }

        override fun onStatusError(statusMsg: StatusMsg) {
            Timber.d("onStatusError: $statusMsg")
        }

        override fun onStatusLoaded(radarStatus: Collection<RadarStatus>) {
            Timber.d("onStatusLoaded: $radarStatus")
            // Refreshes the live radar label when statuses arrive, but only while the fragment is
            // added and active and the map is ready.
            if (isAdded && viewActive && mapView.isReady()) {
                updateSelectedLayerLabel(mapView.wsiMap.activeRasterLayer)
            }
        }

        override fun onShowMarkers(smartRadarManager: SmartRadarManager, wsiMap: WSIMap): Boolean {
            return true
        }
    }

    /**
     * Bundle keys used by onSaveInstanceState and the restore paths. RADAR_AD is the key passed to
     * getAdSlot.
     */
    companion object {
        private const val FORECAST_STATE = "forecast_state"
        private const val MOTION_LAYOUT_STATE = "motion_layout_state"
        private const val BOTTOM_NAV_STATE = "bottom_nav_state"
        private const val RADAR_VISIBILITY = "radar_visibility"
        private const val RADAR_AD = "RADAR AD"
    }
}
