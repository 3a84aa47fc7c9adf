/*
 * Gives the pager one ScoreCardFragment per nav item, built from the item at that position.
 * FragmentStateAdapter keeps and restores the fragments' state.
 */
package com.cylara.news.nbcsports.scores.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.cylara.news.nbcsports.scores.ui.ScoreCardFragment
import com.cylara.news.network.model.config.TopNavItem

/** One scoreboard page per sport tab. */
class ScoresPagerAdapter(fragment: Fragment, private val items: List<TopNavItem>) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = items.size

    override fun createFragment(position: Int) = ScoreCardFragment.newInstance(items[position])
}
