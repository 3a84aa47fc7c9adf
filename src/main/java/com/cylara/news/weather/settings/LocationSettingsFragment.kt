/*
 * Lets the user search for, add, reorder, delete and select saved weather locations. On large
 * tablets it shows inline; on other devices it runs inside a bottom sheet. Search results and
 * saved locations come from the activity-scoped LocationViewModel through two LiveData observers
 * that refill the placeholder and location adapters, and user actions go back to that ViewModel.
 * Permission and location-settings prompts run through three result launchers created with the
 * fragment, and their granted results lead back into requestCurrentLocation or
 * refreshLocationUpdates. One back callback decides whether back clears search focus, hides the
 * sheet or navigates up.
 */
package com.cylara.news.weather.settings

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.updatePadding
import androidx.customview.widget.Openable
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.NavigationUI
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.work.WorkManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.NbcFragment
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.appwidget.WeatherWidgetProvider
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.dpToPx
import com.cylara.news.core.extensions.hideKeyboard
import com.cylara.news.core.extensions.updatePreferences
import com.cylara.news.core.utils.LocationHelper
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.data.room.model.SavedLocationUtils
import com.cylara.news.home.databinding.FragmentLocationSettingsBinding
import com.cylara.news.network.ApiResult
import com.cylara.news.weather.LocationPermissionDialog
import com.cylara.news.utils.LocationUpdateUtils
import com.cylara.news.viewmodel.LocationViewModel
import com.cylara.news.weather.WeatherFragment
import com.cylara.news.weather.twcalerts.TwcAlertsManager
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint(NbcFragment::class)
class LocationSettingsFragment :
    Hilt_LocationSettingsFragment<FragmentLocationSettingsBinding>(FragmentLocationSettingsBinding::inflate) {

    @Inject
    lateinit var twcAlertsManager: TwcAlertsManager

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    @Inject
    lateinit var locationHelper: LocationHelper

    @Inject
    lateinit var workManager: WorkManager

    @Inject
    lateinit var weatherWidgetProvider: WeatherWidgetProvider

    @Inject
    lateinit var locationUpdateUtils: LocationUpdateUtils

    /**
     * Assigned in onViewCreated around the location adapter; toggleOrganizeMode switches its
     * dragging on and off, so it is only usable once the view exists.
     */
    private lateinit var locationTouchCallBack: LocationTouchCallback

    /**
     * One instance serves both the search-result adapter and every AddLocationFragment it opens,
     * so taps and dismissals both come back into this fragment's state.
     */
    private val locationClickListener: LocationClickListener = LocationClickListener()

    /**
     * Scoped to the activity, so search and saved-location state outlive this fragment's view and
     * are shared with anything else using the same activity's ViewModel.
     */
    private val locationViewModel: LocationViewModel by activityViewModels()

    /**
     * Set through the ViewModel callback in requestCurrentLocation; the next savedLocations
     * emission refreshes preferences once and clears it.
     */
    private var locationRequestPending = false

    private val saveItemClickListener: LocationAdapter.Listener =
        object : LocationAdapter.Listener {
            override fun onLocationsReordered(locations: ArrayList<SavedLocation>) {
                locationViewModel.saveLocationOrder(locations)
            }

            // True starts the current-location flow with its permission and settings prompts;
            // false asks the ViewModel for background location through permissionLauncher and
            // restarts updates when that is already possible.
            override fun onLocationRequested(requestCurrent: Boolean) {
                if (requestCurrent) {
                    requestCurrentLocation()
                } else {
                    locationViewModel.requestBackgroundLocation(this@LocationSettingsFragment, permissionLauncher) {
                        refreshLocationUpdates()
                    }
                }
            }

            // Locations that refuse deletion are kept and explained in a message dialog instead of
            // reaching the ViewModel.
            override fun onDeleteClicked(savedLocation: SavedLocation) {
                if (savedLocation.canDelete()) {
                    locationViewModel.deleteLocation(savedLocation)
                } else {
                    val message = getString(R.string.delete_location_msg)
                    MessageDialogFragment.newInstance(message)
                        .show(
                            childFragmentManager,
                            MessageDialogFragment::class.java.simpleName
                        )
                }
            }

            // Selecting a location also rewrites preferences and refreshes home-screen widgets;
            // both are skipped when the fragment has no context.
            override fun onLocationSwiped(savedLocation: SavedLocation) {
                locationViewModel.selectLocation(savedLocation)
                context?.let {
                    it.updatePreferences(preferenceStorage)
                    weatherWidgetProvider.updateWidgets(it, workManager)
                }
            }
        }

    /**
     * Read from the arguments in onCreate; when true, the search bar, organize button and footer
     * are hidden and the adapter receives the flag.
     */
    private var isWeatherAlerts = false

    /**
     * Result launchers must be registered before the fragment is created, which is why these are
     * property initializers rather than being made on demand.
     */
    private val multiplePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            if (locationHelper.hasLocationPermission(requireContext())) {
                requestCurrentLocation()
            } else {
                // After a denial, no rationale being offered means the system will not ask again,
                // so the app's own dialog is shown; false selects its foreground-permission
                // variant.
                if (!shouldShowRequestPermissionRationale(
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    LocationPermissionDialog.newInstance(false)
                        .show(childFragmentManager, LocationPermissionDialog.TAG)
                }
            }
        }

    /**
     * Handles the background-location request started from onLocationRequested.
     */
    private val permissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
                if (isGranted) {
                    // Location updates are restarted before preferences are rewritten, so the
                    // refreshed preferences follow the newly granted permission.
                    refreshLocationUpdates()
                    requireContext().updatePreferences(preferenceStorage)
                } else {
                    if (!shouldShowRequestPermissionRationale(
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        )
                    ) {
                        // True selects the background-permission variant of the dialog.
                        LocationPermissionDialog.newInstance(true)
                            .show(childFragmentManager, LocationPermissionDialog.TAG)
                    }
                }
            }

    /**
     * Holds search results; it lives in the loading layout, which is only visible while the search
     * field has focus.
     */
    private val placeholderAdapter = PlaceholderAdapter(locationClickListener)
    private var locationAdapter: LocationAdapter? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * The spinner shows only for Loading. Loading empties the list. Success replaces it. An
     * IndexOutOfBoundsException error empties it; any other error leaves the previous results
     * showing.
     */
    private val locationsStateObserver = Observer<ApiResult<ArrayList<SavedLocation>>> { result ->
        binding.loadingLayout.loading.visibility =
            if (result is ApiResult.Loading) VISIBLE else GONE
        when (result) {
            is ApiResult.Loading -> placeholderAdapter.setLocations(null)
            is ApiResult.Error -> {
                if (result.exception is IndexOutOfBoundsException) {
                    placeholderAdapter.setLocations(null)
                }
            }
            is ApiResult.Success -> result.data.let { placeholderAdapter.setLocations(it) }
            else -> {}
        }
    }

    /**
     * Rebuilds one LocationItemView per saved location on every emission and hands the whole list
     * to the adapter, so the adapter's rows always mirror the latest savedLocations value.
     */
    private val locationListObserver =
        Observer<List<SavedLocation>> { locationList ->
            val views = mutableListOf<LocationItemView>()
            if (locationRequestPending) {
                // update preference if requestMultiplePermission is there
                requireContext().updatePreferences(preferenceStorage)
                locationRequestPending = false
            }
            locationList.forEach { location ->
                views.add(
                    LocationItemView(
                        requireContext(),
                        location,
                        locationHelper
                    ) { loc, alertToggled ->
                        locationViewModel.updateLocation(loc)
                        // Alert toggles on temporary locations are saved but not tracked in
                        // analytics.
                        if (!SavedLocationUtils.isTemporary(loc)) {
                            val module =
                                when {
                                    // The module is chosen from the location the row was built
                                    // for: current location first, then market, otherwise
                                    // user-added.
                                    SavedLocationUtils.isCurrentLocation(location) ->
                                        ActionModule.WEATHER_CURRENT_LOCATION

                                    SavedLocationUtils.isMarketLocation(location) ->
                                        ActionModule.WEATHER_MARKET_LOCATION

                                    else -> ActionModule.WEATHER_USER_ADDED_LOCATION
                                }
                            analyticsManager.trackAlertToggle(module, alertToggled)
                        }
                    }.apply { setAlertsEnabled(location.alertsEnabled) }
                )
            }
            locationAdapter?.setItems(views)
        }

    /**
     * Back handling order: a focused search field only loses focus and keyboard, an expanded sheet
     * is hidden, and only otherwise does navigation happen.
     */
    private val onBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    binding.searchBar.searchView.isFocused -> {
                        binding.searchBar.searchView.clearFocus()
                        hideKeyboard(binding.searchBar.searchView)
                    }
                    bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED -> {
                        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                    }
                    else -> navigateBack()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get the argument passed to the fragment
        isWeatherAlerts = arguments?.getBoolean(ARG_IS_WEATHER_ALERTS, false) ?: false
        // Tied to the fragment's lifecycle, so the callback only receives back presses while the
        // fragment is started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onDestroyView() {
        // Adapters are detached while the binding is still reachable, so the RecyclerViews of a
        // destroyed view no longer hold adapters that outlive it.
        locationAdapter?.setItems(emptyList())
        binding.loadingLayout.placeholderList.adapter = null
        binding.organizeSection.recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Any work of the alerts manager is cancelled whenever the fragment leaves the foreground.
        twcAlertsManager.cancel()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Set visibility of search bar, organize button and footer
        updateFooterVisibility()

        // Pass `isWeatherAlerts` to the adapter
        locationAdapter = LocationAdapter(saveItemClickListener, isWeatherAlerts)

        locationTouchCallBack = LocationTouchCallback(locationAdapter!!)

        ItemTouchHelper(locationTouchCallBack)
            .attachToRecyclerView(binding.organizeSection.recyclerView)

        binding.searchBar.searchView.hint = getString(R.string.search_city_hint)

        // On large tablets there is no bottom sheet, so bottomSheetBehavior stays null and
        // expandBottomSheet does nothing.
        if (isLargeTablet) {
            val currentDestination = findNavController().currentDestination
            if (currentDestination != null && currentDestination.id == R.id.locationSettings) {
                binding.toolbar.visibility = VISIBLE
                // A begin offset of -1 leaves it unset, so the guideline is placed 0 px from the
                // end edge.
                binding.guidelines.guideline.setGuidelineBegin(-1)
                binding.guidelines.guideline.setGuidelineEnd(0)
            } else {
                // When embedded rather than its own destination, the root gets extra bottom
                // padding equal to the bottom bar height so content is not covered by that bar.
                onBackPressedCallback.isEnabled = true
                binding.root.apply {
                    updatePadding(
                        bottom =
                        paddingBottom +
                            resources.getDimensionPixelSize(R.dimen.bottom_bar_height)
                    )
                }
            }
        } else {
            binding.toolbar.setTitle(R.string.locations)
            binding.toolbar.visibility = VISIBLE
            try {
                // The sheet is the root's parent view; a missing parent or one without a bottom
                // sheet behaviour throws, which is caught below and leaves bottomSheetBehavior
                // null.
                bottomSheetBehavior = (binding.root.parent as View).let { bottomSheet ->
                    BottomSheetBehavior.from(bottomSheet).apply {
                        onBackPressedCallback.isEnabled = true
                        // Starts hidden with no peek height, so nothing of the sheet shows until
                        // expandBottomSheet is called.
                        state = BottomSheetBehavior.STATE_HIDDEN
                        peekHeight = 0.dpToPx()
                        addBottomSheetCallback(
                            object : BottomSheetBehavior.BottomSheetCallback() {
                                override fun onStateChanged(
                                    bottomSheet: View,
                                    newState: Int
                                ) {
                                    activity?.currentFocus?.clearFocus()
                                    // The back callback is enabled only while expanded; in any
                                    // other state back goes to the rest of the dispatcher, and
                                    // navigateBack returns without acting.
                                    onBackPressedCallback.isEnabled =
                                        newState == BottomSheetBehavior.STATE_EXPANDED
                                }

                                override fun onSlide(
                                    bottomSheet: View,
                                    slideOffset: Float
                                ) {
                                }
                            }
                        )
                    }
                }
            } catch (e: Exception) {
                // Setup failure is logged only; the screen then behaves as if there were no sheet.
                Timber.e(e, "Initializing location settings bottom sheet")
            }
        }

        val currentDestination = findNavController().currentDestination
        // As its own navigation destination the toolbar follows the nav controller; when embedded,
        // its navigation button uses navigateBack instead.
        if (currentDestination != null && currentDestination.id == R.id.locationSettings) {
            NavigationUI.setupWithNavController(binding.toolbar, findNavController())
            binding.toolbar.setNavigationIcon(R.drawable.ic_chevron_left)
        } else {
            binding.toolbar.setNavigationOnClickListener { navigateBack() }
        }

        binding.footerBack.setOnClickListener { navigateBack() }
        binding.searchBack.setOnClickListener { navigateBack() }

        binding.organizeSection.textOrganize.setOnClickListener { toggleOrganizeMode() }
        // Without an animator, notifyItemChanged and reorders redraw rows immediately instead of
        // animating.
        binding.organizeSection.recyclerView.itemAnimator = null
        binding.loadingLayout.placeholderList.adapter = placeholderAdapter
        binding.organizeSection.recyclerView.adapter = locationAdapter

        // Returning true consumes every editor action; search only hides the keyboard, because
        // searching already happens on each text change.
        binding.searchBar.searchView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(binding.searchBar.root)
            }
            true
        }

        // Focus switches the screen between search mode (results list and clear button) and list
        // mode (organize section and footer).
        binding.searchBar.searchView.setOnFocusChangeListener { _, hasFocus ->
            binding.footer.visibility = if (hasFocus) GONE else VISIBLE
            binding.organizeSection.root.visibility = if (hasFocus) GONE else VISIBLE
            binding.loadingLayout.root.visibility = if (hasFocus) VISIBLE else GONE
            if (hasFocus) {
                // show clear button when the user taps the Search Bar
                binding.searchBar.clearButton.visibility = VISIBLE
            } else {
                binding.searchBar.clearButton.visibility = GONE
                hideKeyboard(binding.searchBar.root)
            }
            // Clearing the text fires the TextWatcher, so leaving search also searches for an
            // empty string and resets the results.
            if (!hasFocus) {
                binding.searchBar.searchView.text?.clear()
            }
        }

        locationViewModel.searchResults.observe(viewLifecycleOwner, locationsStateObserver)

        // Listen for search input changes
        binding.searchBar.searchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Every edit starts a new search; no delay or batching is applied here.
                locationViewModel.searchLocations(s.toString())
            }
        })

        binding.searchBar.clearButton.setOnClickListener {
            clearSearchText()
        }

        // Registered after the adapter is attached, so the first emission already has a
        // locationAdapter to fill.
        locationViewModel.savedLocations.observe(viewLifecycleOwner, locationListObserver)
    }

    /**
     * The ViewModel reports through updateCallback whether preferences still need refreshing; that
     * answer is stored so locationListObserver can act once the new location lands in
     * savedLocations.
     */
    private fun requestCurrentLocation() {
        locationViewModel.requestCurrentLocation(
            fragmentOrActivity = this,
            multiplePermissionLauncher = multiplePermissionLauncher,
            updateCallback = { needsRefresh ->
                // This is the [Boolean] from the ViewModel lambda
                locationRequestPending = needsRefresh
            },
            intentSenderLauncher = intentSenderLauncher
        )
    }

    /**
     * Stops and then starts updates so new permissions take effect, then redraws the row at
     * position 0.
     */
    fun refreshLocationUpdates() {
        locationUpdateUtils.stopLocationUpdates()
        locationUpdateUtils.startLocationUpdates()
        locationAdapter?.notifyItemChanged(0)
    }

    /**
     * Receives the result of a settings resolution prompt; on RESULT_OK the request is retried,
     * and on cancel nothing further happens.
     */
    private val intentSenderLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                requestCurrentLocation()
            }
        }

    /**
     * Called from outside this fragment; does nothing when no bottom sheet was set up.
     */
    fun expandBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun toggleOrganizeMode() {
        // The adapter holds the organize state; the new value is read back from it so the label,
        // dragging and overlay always agree with the adapter.
        locationAdapter?.setOrganizeMode(!locationAdapter?.isOrganizeMode()!!)
        val isOrganizeMode = locationAdapter?.isOrganizeMode()!!
        if (isOrganizeMode) {
            binding.organizeSection.textOrganize.text = getString(R.string.done)
            locationTouchCallBack.setDragEnabled(true)
            binding.organizeSection.organizeOverlay.visibility = VISIBLE
        } else {
            binding.organizeSection.textOrganize.text = getString(R.string.organize)
            locationTouchCallBack.setDragEnabled(false)
            binding.organizeSection.organizeOverlay.visibility = GONE
        }
        // Search is hidden while organizing. The organize button is hidden in alerts mode, so this
        // cannot undo updateFooterVisibility there.
        binding.searchBar.root.visibility = if (isOrganizeMode) GONE else VISIBLE
    }

    private fun clearSearchText() {
        binding.searchBar.searchView.text?.clear()
        binding.searchBar.searchView.clearFocus()
    }

    private fun updateFooterVisibility() {
        // Applied once from onViewCreated; only the search focus listener and toggleOrganizeMode
        // change these views afterwards.
        binding.searchBar.root.visibility = if (isWeatherAlerts) GONE else VISIBLE
        binding.organizeSection.textOrganize.visibility = if (isWeatherAlerts) GONE else VISIBLE
        binding.footer.visibility = if (isWeatherAlerts) GONE else VISIBLE
    }

    private fun navigateBack() {
        // On phones the callback is disabled unless the sheet is expanded, so the footer, search
        // and toolbar back buttons do nothing while it is not.
        if (!onBackPressedCallback.isEnabled) return
        if (isLargeTablet) {
            // When embedded in WeatherFragment, going back collapses the parent's forecast panel
            // instead of changing navigation.
            if (parentFragment is WeatherFragment) {
                (parentFragment as WeatherFragment).setForecastExpanded(false)
            } else {
                NavigationUI.navigateUp(findNavController(), null as Openable?)
            }
        } else {
            // Handed to the back callback only where it acts itself (search focused or sheet expanded), since its
            // other case comes back here.
            if (binding.searchBar.searchView.isFocused || bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                onBackPressedCallback.handleOnBackPressed()
            } else {
                NavigationUI.navigateUp(findNavController(), null as Openable?)
            }
        }
    }

    /**
     * A search-result tap opens AddLocationFragment, and its dismissal clears the search and
     * refreshes preferences.
     */
    private inner class LocationClickListener :
        PlaceholderAdapter.Listener,
        AddLocationFragment.DismissListener {
        override fun onLocationSelected(savedLocation: SavedLocation) {
            // The limit is checked against the adapter's item count: with 10 items the max-count
            // message is shown, with 9 the add dialog opens.
            val totalItemCount = locationAdapter?.itemCount
            // we will not allow more than 10 locations
            if (totalItemCount!! >= MAX_SAVED_LOC_COUNT) {
                val message = getString(R.string.max_count_reached)
                MessageDialogFragment.newInstance(message)
                    .show(
                        childFragmentManager,
                        MessageDialogFragment::class.java.simpleName
                    )
            } else {
                AddLocationFragment.newInstance(savedLocation)
                    .setListener(this)
                    .show(
                        childFragmentManager,
                        AddLocationFragment::class.java.simpleName
                    )
            }
        }

        /**
         * Runs after the add dialog closes, whether or not a location was added.
         */
        override fun onDismiss() {
            clearSearchText()
            context?.updatePreferences(preferenceStorage)
        }
    }

    companion object {
        private const val ARG_IS_WEATHER_ALERTS = "args_is_weather_alerts"
        /**
         * Upper bound on saved locations, checked in onLocationSelected.
         */
        private const val MAX_SAVED_LOC_COUNT = 10
    }
}
