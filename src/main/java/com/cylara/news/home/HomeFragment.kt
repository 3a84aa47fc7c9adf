/*
 * Builds the home screen: a toolbar with a settings action, and a bottom bar with one item per
 * configured tab that has a matching screen. Item ids are tab indexes. Selecting an item replaces
 * the child fragment in homeContainer. The first tab comes from a deep link, else the stored home
 * page, else index 0. Later intents can switch tabs and are passed on to the shown child.
 */
package com.cylara.news.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.navigation.fragment.findNavController
import com.cylara.news.NbcFragment
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.deeplink.DeepLinkMatcher
import com.cylara.news.home.databinding.FragmentHomeBinding
import com.cylara.news.nbcsports.scores.ui.ScoresFragment
import com.cylara.news.network.model.config.TopNavArgs
import com.cylara.news.network.model.config.TopNavItem
import com.cylara.news.weather.WeatherFragment
import com.cylara.news.news.live.WatchFragment
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Home: the tab bar of the configuration's tabBarItems, each shown when the app has its screen. The tab comes from a
 * `<market_scheme>://tab/<name>` link, else the stored home page, else the first.
 */
@AndroidEntryPoint(NbcFragment::class)
class HomeFragment : Hilt_HomeFragment<FragmentHomeBinding>(FragmentHomeBinding::inflate) {
    @Inject
    lateinit var configUtils: ConfigUtils

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    /**
     * Keyed by the first path segment of a tab's URL. A new fragment is built on each show, and
     * only the scores screen receives the tab's sub-items as arguments.
     */
    private val screens: Map<String, (TopNavItem) -> Fragment> = mapOf(
        "weather" to { WeatherFragment() },
        "scores" to { item -> ScoresFragment().apply { arguments = bundleOf("args" to TopNavArgs(item.items)) } },
        "watch" to { WatchFragment() },
    )

    private var tabs: List<TopNavItem> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.menu.add(R.string.settings).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                findNavController().navigate(R.id.settings)
                true
            }
        }
        // Tabs whose name has no screen are dropped. A null name is never a key, so the name used
        // later cannot be null.
        tabs = configUtils.tabBarItems.orEmpty().filter { tabName(it) in screens }
        val menu = binding.bottomNavigation.menu
        // Each menu item's id and order are its index in tabs, which is how show maps an item back
        // to its tab.
        tabs.forEachIndexed { index, item -> menu.add(0, index, index, item.title) }
        binding.bottomNavigation.setOnItemSelectedListener { menuItem ->
            show(menuItem.itemId)
            true
        }
        // On recreation the restored child fragment is kept and no tab is selected here; with no
        // tabs there is nothing to select.
        if (savedInstanceState == null && tabs.isNotEmpty()) {
            val linked = DeepLinkMatcher.findTabIndex(tabs, requireActivity().intent)
            val stored = tabs.indexOfFirst { tabName(it) == preferenceStorage.getHomePage() }
            // A deep link wins. A stored home page with no matching tab gives -1, and maxOf turns
            // that into 0.
            select(if (linked >= 0) linked else maxOf(stored, 0))
        }
    }

    override fun onNewIntent(intent: Intent?) {
        val index = DeepLinkMatcher.findTabIndex(tabs, intent)
        // Switches tabs only once the view exists. The intent still reaches the shown child, which
        // can handle links within its own screen.
        if (index >= 0 && isBindingReady) select(index)
        (childFragmentManager.findFragmentById(R.id.homeContainer) as? NbcFragment<*>)?.onNewIntent(intent)
    }

    private fun select(index: Int) {
        // Setting selectedItemId runs the item-selected listener and so show. The early return
        // skips replacing a screen already shown. Item 0 starts selected, so with an empty
        // container select(0) still goes through and fills it.
        if (binding.bottomNavigation.selectedItemId == index && childFragmentManager.findFragmentById(R.id.homeContainer) != null) return
        binding.bottomNavigation.selectedItemId = index
    }

    private fun show(index: Int) {
        val item = tabs[index]
        // getValue and !! cannot fail here because tabs holds only items whose name is a key of
        // screens.
        val screen = screens.getValue(tabName(item)!!)
        childFragmentManager.commit { replace(R.id.homeContainer, screen(item), tabName(item)) }
    }

    private fun tabName(item: TopNavItem): String? = item.url?.let { Uri.parse(it).pathSegments.firstOrNull() }
}
