/*
 * Shows the radar map's layer options, as a bottom sheet on phones or as an inline panel when
 * isTablet() is true. A LayerAdapter gets the preference storage, the map view and analytics, and
 * is refilled from WeatherViewModel's layer configs at view creation and whenever certain
 * preference keys change while started. On phones a BottomSheetBehavior on the parent view
 * controls visibility, and its state changes toggle back handling and dismissal. On tablets,
 * dismissal goes through the parent WeatherFragment.
 */
package com.cylara.news.weather.interactiveradar.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.cylara.news.NbcFragment
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.SharedPreferenceStorage
import com.cylara.news.core.extensions.dpToPx
import com.cylara.news.core.extensions.viewLifecycleLazy
import com.cylara.news.core.ui.widget.SpacingItemDecoration
import com.cylara.news.home.databinding.FragmentMapLayerSettingsBinding
import com.cylara.news.weather.WeatherFragment
import com.cylara.news.weather.WeatherViewModel
import com.nbcuni.nbcots.nbcdfw.android.R
import com.wsi.mapsdk.map.WSIMapView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(NbcFragment::class)
class MapLayerSettingsFragment : Hilt_MapLayerSettingsFragment<FragmentMapLayerSettingsBinding>(
    FragmentMapLayerSettingsBinding::inflate
), SharedPreferences.OnSharedPreferenceChangeListener {

    @Inject lateinit var preferenceStorage: PreferenceStorage
    @Inject lateinit var analyticsManager: AnalyticsManager

    private val weatherViewModel by activityViewModels<WeatherViewModel>()
    /**
     * Looked up in the parent fragment's view on first use, so the parent's view must already
     * exist when the adapter is first created in onViewCreated.
     */
    private val mapView by viewLifecycleLazy<WSIMapView> {
        requireParentFragment().requireView().requireViewById<WSIMapView>(R.id.mapView)
    }
    private val adapter by viewLifecycleLazy { LayerAdapter(preferenceStorage, mapView, analyticsManager) }

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    /**
     * Starts disabled, so back presses reach other handlers until the sheet expands or a tablet
     * layout enables it.
     */
    private val backPressedCallback = object : OnBackPressedCallback(enabled = false) {
        override fun handleOnBackPressed() {
            if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                // Hiding fires sheetCallback with STATE_HIDDEN, which disables this callback and
                // calls dismissSettings.
                bottomSheetBehavior.hide()
            } else {
                dismissSettings()
            }
        }
    }

    private val sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Back handling is active only while the sheet is fully expanded.
            backPressedCallback.isEnabled = (newState == BottomSheetBehavior.STATE_EXPANDED)
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> bottomSheetBehavior!!.expand()

                BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.STATE_HIDDEN -> dismissSettings()

                // A half-expanded sheet is always opened fully.
                BottomSheetBehavior.STATE_HALF_EXPANDED -> bottomSheetBehavior!!.expand()

                else -> Unit
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
    }

    /**
     * Throws on a phone layout if called before onViewCreated sets the behavior, and on tablets if
     * the parent is not a WeatherFragment.
     */
    fun dismissSettings() {
        if (isTablet()) {
            (parentFragment as WeatherFragment).removeMapLayerSettings()
        } else {
            bottomSheetBehavior!!.hide()
        }
    }

    /**
     * Null-safe receiver: on tablets the behavior stays null, so expand and hide do nothing.
     */
    private fun BottomSheetBehavior<View>?.expand() {
        this?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun BottomSheetBehavior<View>?.hide() {
        this?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so the dispatcher drops the callback when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onDestroyView() {
        with(binding) {
            // Detaching the adapter stops the RecyclerView from keeping the adapter, and the map
            // view it holds, past the view's lifetime.
            recyclerView.adapter = null
        }
        super.onDestroyView()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only these three keys rebuild the layers; any other key, or a null key, is ignored.
        when (key) {
            "SELECTED_LAYER",
            "MAP_TYPE",
            "SELECTED_OVERLAYS" -> updateMapLayers()
        }
    }

    override fun onStart() {
        // The cast requires the injected storage to be a SharedPreferenceStorage, otherwise it
        // throws; changes are observed only between onStart and onStop.
        super.onStart()
        (preferenceStorage as SharedPreferenceStorage).registerOnSharedPreferenceChangeListener(this)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen always closes the settings.
        dismissSettings()
        (preferenceStorage as SharedPreferenceStorage).unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isTablet()) {
            backPressedCallback.isEnabled = true
            // Adds the bottom bar height to the existing padding, e.g. 8px plus 56px gives 64px.
            binding.root.updatePadding(
                bottom = binding.root.paddingBottom +
                    binding.root.resources.getDimensionPixelSize(R.dimen.bottom_bar_height)
            )
        } else {
            // BottomSheetBehavior.from needs this parent view to carry a bottom sheet behavior
            // inside a CoordinatorLayout, else it throws.
            val fadeView = binding.root.parent as View
            bottomSheetBehavior = BottomSheetBehavior.from(fadeView).apply {
                // The sheet starts hidden and appears only through expandSheet.
                hide()
                maxWidth = 400.dpToPx
                addBottomSheetCallback(sheetCallback)

                // Pads the list bottom by the peek height, e.g. 16px existing plus 80px peek gives
                // 96px.
                binding.recyclerView.updatePadding(bottom = binding.recyclerView.paddingBottom + peekHeight)
            }

            binding.closeButton.isVisible = true
            binding.closeButton.setOnClickListener(::onCloseClick)
        }

        binding.toggleButton.setOnClickListener(::onToggleClick)

        val paddingHorz =
            resources.getDimension(R.dimen.map_layer_item_decoration_padding).toInt()
        binding.recyclerView.addItemDecoration(
            SpacingItemDecoration(left = paddingHorz, right = paddingHorz)
        )

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A direction of -1 checks upward, so the header is activated while items are
                // scrolled off the top.
                val recyclerHasTopContent = recyclerView.canScrollVertically(-1)
                binding.header.isActivated = recyclerHasTopContent
            }
        })

        binding.recyclerView.adapter = adapter
        // The first fill happens here, because the preference listener is registered only from
        // onStart.
        updateMapLayers()
    }

    fun expandSheet() {
        // Has no effect on tablets, where no behavior exists.
        bottomSheetBehavior.expand()
    }

    fun updateMapLayers() {
        // Searches the whole activity rather than the parent fragment, and throws if no mapView is
        // found.
        val activityMapView = requireActivity().findViewById<WSIMapView>(R.id.mapView)
        val mapLayers = weatherViewModel.getMapLayerConfigs()
        adapter.updateLayers(requireContext(), activityMapView!!, mapLayers)
    }

    private fun onCloseClick(view: View) {
        dismissSettings()
    }

    private fun onToggleClick(view: View) {
       // The toggle button closes the settings just like the close button.
       dismissSettings()
    }
}
