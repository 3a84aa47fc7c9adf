/*
 * Shows a sports scoreboard as a staggered grid of score cards, with a date picker above it. The
 * view model publishes two LiveData streams: one gives the date picker entries, and one maps each
 * date to its list items. Picking a date, or receiving a new map, looks up that date's items,
 * replaces ad configs with mapped ads and starts their download, then shows either the list or an
 * empty-state view. A loading adapter fills the list until the first map arrives. Pausing records
 * a timestamp, and resuming reloads the scores once the cached data has expired.
 */
package com.cylara.news.nbcsports.scores.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cylara.news.NbcFragment
import com.cylara.news.ads.AdMapper
import com.cylara.news.ads.GoogleAdDownloader
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.core.extensions.isLargeScreen
import com.cylara.news.core.extensions.isTablet
import com.cylara.news.core.extensions.viewLifecycleLazy
import com.cylara.news.home.databinding.FragmentScoreCardBinding
import com.cylara.news.nbcsports.scores.ScoreAdapter
import com.cylara.news.nbcsports.scores.ScoreViewModel
import com.cylara.news.nbcsports.scores.adapter.LoadingAdapter
import com.cylara.news.network.model.DatePickerItem
import com.cylara.news.network.model.config.TopNavItem
import com.cylara.news.news.ui.atoms.DatePickerListener
import com.cylara.news.news.ui.model.AdConfig
import com.cylara.news.news.ui.model.DatePickerViewModel
import com.cylara.news.news.ui.model.ListItem
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint(NbcFragment::class)
class ScoreCardFragment :
    Hilt_ScoreCardFragment<FragmentScoreCardBinding>(FragmentScoreCardBinding::inflate),
    DatePickerListener,
    ScoreAdapter.ItemListener {

    private val viewModel: ScoreViewModel by viewModels()
    private var selectedDatePickerItem: DatePickerItem? = null

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    private val scoreAdapter by viewLifecycleLazy { ScoreAdapter(viewLifecycleOwner, this) }
    private val loadingAdapter by viewLifecycleLazy { LoadingAdapter() }
    /**
     * Created once per fragment instance rather than per view, so it is shared by every list built
     * in buildItems.
     */
    private val adDownloader = GoogleAdDownloader()

    companion object {
        fun newInstance(navItem: TopNavItem): ScoreCardFragment {
            // The key "args_top_nav" must match the one read in onCreate.
            val args = bundleOf("args_top_nav" to navItem)
            return ScoreCardFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stores the nav item in viewModel.scoreBoard, whose url is used by reloadScores and whose
        // title is used by trackScreenView. If the argument is missing, scoreBoard keeps whatever
        // value it already had.
        arguments?.getParcelable<TopNavItem>("args_top_nav")?.let { viewModel.scoreBoard = it }
    }

    /**
     * When silent is true, analytics tracking is skipped but selection state is still updated. The
     * position is saved to viewModel.selectedIndex so that onResume and listObserver can restore
     * it later.
     */
    override fun onDateSelected(position: Int, datePickerItem: DatePickerItem, silent: Boolean) {
        selectedDatePickerItem = datePickerItem
        viewModel.setDatePicker(datePickerItem)
        viewModel.selectedIndex = position
        if (!silent) {
            analyticsManager.trackScoreSelection(
                viewModel.getDayOffset(position).toString(),
                Template.SCORES,
                ContentType.SCORES,
                viewModel.getScoreBoardTitle(),
                viewModel.getFormattedTitle(),
                viewModel.scoreMeta?.id
            )
        }

        // If the map has not loaded yet, nothing is shown here, and dateMapObserver fills the list
        // once data arrives.
        viewModel.scoreMapLiveData.value?.let { dateMap ->
            if (viewModel.isNullOrEmpty(dateMap[datePickerItem.date])) {
                setEmptyState(true)
            } else {
                setEmptyState(false)
                scoreAdapter.submitList(buildItems(dateMap[datePickerItem.date]))
            }
        }
    }

    override fun onItemClicked(item: ListItem) {
        // unused for score
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateGridLayout()
    }

    override fun onDestroyView() {
        // Detaches the adapter before the view is torn down, so the RecyclerView no longer holds a
        // reference to it.
        binding.list.adapter = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // This timestamp is what onResume compares against the cache duration.
        viewModel.lastUpdated = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        if (isVisible) {
            trackScreenView()
        }
        // A reload started here updates the screen later, through scoreMapLiveData.
        if (isCacheExpired(viewModel.lastUpdated, viewModel.getCacheDuration())) {
            Timber.i("Refreshing scoreboard after time out")
            reloadScores()
        }
        binding.datePicker.setDefaultSelectedPosition(viewModel.selectedIndex)
    }

    override fun onStart() {
        super.onStart()
        // The refresh listener is attached only between onStart and onStop. onStop removes it.
        binding.swipeRefresh.setOnRefreshListener { reloadScores() }
    }

    override fun onStop() {
        super.onStop()
        binding.swipeRefresh.setOnRefreshListener(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.scoreItems.observe(viewLifecycleOwner, listObserver)
        binding.datePicker.setDatePickerListener(this)
        viewModel.scoreMapLiveData.observe(viewLifecycleOwner, dateMapObserver)

        // scoreAdapter replaces this placeholder on the first emission of dateMapObserver.
        binding.list.adapter = loadingAdapter
        updateGridLayout()
        binding.list.addItemDecoration(ListItemDecoration(requireContext()))

        // The extra top padding applies only when the screen is not the today view and the device
        // has a large screen.
        if (!viewModel.isToday()) {
            if (requireContext().isLargeScreen()) {
                binding.list.setPadding(
                    binding.list.paddingLeft,
                    binding.list.resources.getDimensionPixelSize(R.dimen.league_list_top_padding),
                    binding.list.paddingRight,
                    binding.list.paddingBottom
                )
            }
        }
    }

    /**
     * Any map emission, including an empty one, stops the pull-to-refresh spinner.
     */
    private val dateMapObserver = Observer<HashMap<Date, ArrayList<ListItem>>> { map ->
        binding.swipeRefresh.isRefreshing = false
        // Replace the loading placeholder with the score adapter
        if (binding.list.adapter is LoadingAdapter) {
            binding.list.adapter = scoreAdapter
        }

        // Picks which date's items to show. Today always uses the first key; other views use the
        // selected date, which is today until one is picked. An empty map gives a null key,
        // which leads to the empty state and an empty list.
        val dateKey = map.takeIf { it.isNotEmpty() }?.let { m ->
            if (viewModel.isToday()) {
                // Uses the first key in the map's iteration order.
                m.keys.elementAt(0)
            } else {
                viewModel.getSelectedDate().date // map selected page to date key
            }
        }
        // Example: for an empty map, dateKey is null and map[null] is null. The empty state is
        // therefore shown, and an empty list is submitted.
        setEmptyState(viewModel.isNullOrEmpty(map[dateKey]))
        scoreAdapter.submitList(buildItems(map[dateKey]))
    }
    private val listObserver = Observer<List<DatePickerViewModel>?> { list ->
        binding.datePicker.isVisible = !list.isNullOrEmpty()
        list?.let {
            if (it.isNotEmpty()) {
                binding.datePicker.setDatePicker(it)
                // restore back to whichever was selected by user
                binding.datePicker.setDefaultSelectedPosition(viewModel.selectedIndex)
            }
        }
    }

    /**
     * A null input yields an empty list. Each AdConfig is swapped for its mapped ad item, with the
     * download starting immediately, while other items pass through unchanged and in the same
     * order. Because of this, every rebuild starts a new download for each ad item.
     */
    private fun buildItems(list: List<ListItem>?): List<ListItem> {
        return list?.map { item ->
            var shownItem = item
            if (item is AdConfig) {
                val adItem = AdMapper.fromAdConfig(requireContext(), item)
                shownItem = adItem
                adDownloader.downloadAd(adItem)
            }
            shownItem
        } ?: emptyList()
    }

    override fun onItemViewed(item: ListItem) {
        /*
         * unused for score
         */
    }

    override fun onItemDismissed(item: ListItem) {
        /*
         * unused for score
         */
    }

    private fun reloadScores() {
        // Does nothing when scoreBoard or its url is null.
        viewModel.scoreBoard?.url?.let { viewModel.getScoreBoard(it) }
    }

    private fun updateGridLayout() {
        // Skipped when no binding exists, for example when a configuration change arrives without
        // a view.
        if (isBindingReady) {
            val layoutManager =
                StaggeredGridLayoutManager(
                    if (requireContext().isTablet()) {
                        3
                    } else {
                        2
                    },
                    StaggeredGridLayoutManager.VERTICAL
                )
            binding.list.layoutManager = layoutManager
        }
    }

    private fun setEmptyState(isEmpty: Boolean) {
        // While the empty state is shown, swipe-to-refresh is disabled, so the user cannot pull to
        // refresh until the list is shown again.
        if (isEmpty) {
            binding.list.visibility = View.GONE
            binding.noScoresAvailable.isVisible = true
            binding.swipeRefresh.isEnabled = false
        } else {
            binding.swipeRefresh.isEnabled = true
            binding.noScoresAvailable.isVisible = false
            binding.list.isVisible = true
        }
    }

    private fun trackScreenView() {
        // Falls back to an empty title when scoreBoard or its title is null.
        analyticsManager.trackScoreCardView(viewModel.isToday(), viewModel.getFormattedTitle(), viewModel.scoreBoard?.title.orEmpty())
    }
}
