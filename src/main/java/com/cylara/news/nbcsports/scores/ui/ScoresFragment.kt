/*
 * Shows a tabbed pager of score pages built from the top-nav items passed in the fragment
 * arguments, and records scores as the user's home page. When the view is created it links a
 * TabLayout to the pager through TabLayoutMediator, then picks a tab from a deep-link intent;
 * onNewIntent does the same for later intents. Tab selection is posted to the pager, and the
 * viewActive flag (set in onViewCreated, cleared in onDestroyView) stops a late posted action from
 * touching a destroyed view. The analytics tab listener is attached only between onResume and
 * onPause.
 */
package com.cylara.news.nbcsports.scores.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cylara.news.NbcFragment
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.dp
import com.cylara.news.core.extensions.paddingStart
import com.cylara.news.deeplink.DeepLinkMatcher
import com.cylara.news.home.databinding.FragmentScoresBinding
import com.cylara.news.network.model.config.TopNavArgs
import com.cylara.news.network.model.config.TopNavItem
import com.cylara.news.news.HomePage
import com.cylara.news.nbcsports.scores.adapter.ScoresPagerAdapter
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(NbcFragment::class)
class ScoresFragment : Hilt_ScoresFragment<FragmentScoresBinding>(FragmentScoresBinding::inflate) {

    companion object {
        private const val ARG_TOPNAV = "args"
    }

    @Inject lateinit var preferenceStorage: PreferenceStorage
    @Inject lateinit var analyticsManager: AnalyticsManager
    @Inject lateinit var configUtils: ConfigUtils
    /**
     * True only between onViewCreated and onDestroyView; applyDeepLink reads it because its work
     * runs later, from a posted action.
     */
    private var viewActive = false

    /**
     * Read fresh from the arguments on each access; null when there are no arguments or nothing is
     * stored under ARG_TOPNAV.
     */
    private val navArgs: TopNavArgs?
        get() = arguments?.getParcelable(ARG_TOPNAV)

    private val navItemList: ArrayList<TopNavItem>?
        get() = navArgs?.items

    private val topNavItems: List<TopNavItem>?
        get() = navItemList

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Nothing happens when the arguments hold no items, so a new intent cannot select a tab
        // without them.
        this.topNavItems?.let {
            this.selectTabFromIntent(it, intent)
        }
    }

    private fun selectTabFromIntent(topNav: List<TopNavItem>, intent: Intent?) {
        // Posting defers the selection until the current lifecycle callback has finished, rather
        // than running it in the middle of it.
        binding.viewPager.post {
            this.applyDeepLink(this, topNav, intent)
        }
    }

    private fun applyDeepLink(fragment: ScoresFragment, topNav: List<TopNavItem>, intent: Intent?) {
        // The view may have been destroyed before the posted action runs
        if (!fragment.viewActive) {
            return
        }
        val matchIndex: Int = DeepLinkMatcher.findTabIndex(topNav, intent)
        fragment.binding.viewPager.setCurrentItem(matchIndex)
    }

    private fun setupTabs(topNav: List<TopNavItem>) {
        binding.viewPager.adapter = ScoresPagerAdapter(this, topNav)
        // The mediator calls setTabTitle with each pager position, so the adapter's item count
        // must match topNav's size or topNav[position] goes out of range.
        TabLayoutMediator(binding.tabLayout.tabs, binding.viewPager) { tab, position ->
            setTabTitle(topNav, tab, position)
        }.attach()
        binding.tabLayout.tabs.paddingStart(6.dp)
        // Tablets spread the tabs across the full width, while phones let them scroll.
        binding.tabLayout.tabs.tabMode = if (isTablet()) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
    }

    private fun setTabTitle(topNav: List<TopNavItem>, tab: TabLayout.Tab, position: Int) {
        tab.setText(topNav[position].title)
    }

    override fun onDestroyView() {
        // Cleared before the view is torn down, so an action still queued on the pager returns
        // early.
        this.viewActive = false
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Removed here and added back in onResume, so the listener is registered at most once and
        // stays silent while paused.
        binding.tabLayout.tabs.removeOnTabSelectedListener(this.tabSelectedListener)
    }

    override fun onResume() {
        super.onResume()
        binding.tabLayout.tabs.addOnTabSelectedListener(this.tabSelectedListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.viewActive = true
        // Stored as the enum's string; HomePage.fromValue turns it back into the enum.
        this.preferenceStorage.setHomePage(HomePage.SCORES.value)
        if (isTablet()) {
            binding.tabletView.visibility = View.VISIBLE
        }
        // With no items, tab setup and deep-link handling are skipped, but the tablet view is
        // still shown.
        val topNav: List<TopNavItem> = this.topNavItems ?: return
        setupTabs(topNav)
        // Handle deep linking
        val intent = requireActivity().intent
        // Only an activity intent that carries a data URI is treated as a deep link.
        if (intent?.data != null){
            selectTabFromIntent(topNav, requireActivity().intent)
        }
    }

    private val tabSelectedListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {

        override fun onTabUnselected(tab: TabLayout.Tab) {

        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            // The zero-based position becomes the screen identifier; for example, the third tab
            // gives "2", which is passed twice and also used to look up the tab name.
            val pos = tab.position.toString()
            analyticsManager.trackScreen(
                pos,
                pos,
                configUtils.getTabName(pos),
                Template.SCORES,
                ContentType.SCORES,
                "scores"
            )
        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }
    }
}
