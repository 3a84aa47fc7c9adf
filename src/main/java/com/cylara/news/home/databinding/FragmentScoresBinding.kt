/*
 * Holds the scores screen's pager and tablet view, with the tab strip wrapped as its own nested
 * binding.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_scores. */
class FragmentScoresBinding private constructor(
    private val rootView: View,
    val viewPager: ViewPager2,
    val tabLayout: LayoutScoreTabsBinding,
    val tabletView: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentScoresBinding {
            val root = inflater.inflate(R.layout.fragment_scores, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentScoresBinding(view, ViewCompat.requireViewById(view, R.id.viewPager), LayoutScoreTabsBinding.bind(ViewCompat.requireViewById(view, R.id.tabLayout)), ViewCompat.requireViewById(view, R.id.tabletView))
    }
}
