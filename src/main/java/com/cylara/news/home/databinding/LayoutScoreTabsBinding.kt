/*
 * Holds the score tab strip layout, used either on its own or through FragmentScoresBinding, which
 * binds its included tabLayout view with this class.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.google.android.material.tabs.TabLayout
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/layout_score_tabs. */
class LayoutScoreTabsBinding private constructor(
    private val rootView: View,
    val tabs: TabLayout,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutScoreTabsBinding {
            val root = inflater.inflate(R.layout.layout_score_tabs, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = LayoutScoreTabsBinding(view, ViewCompat.requireViewById(view, R.id.tabs))
    }
}
