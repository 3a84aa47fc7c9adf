/*
 * Holds the score card screen's views: the game list, the date picker, the swipe-to-refresh
 * wrapper and the no-scores placeholder.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.cylara.news.news.ui.atoms.DatePickerView
import com.cylara.news.news.ui.atoms.NoScoresAvailableView
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_score_card. */
class FragmentScoreCardBinding private constructor(
    private val rootView: View,
    val list: RecyclerView,
    val datePicker: DatePickerView,
    val swipeRefresh: SwipeRefreshLayout,
    val noScoresAvailable: NoScoresAvailableView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentScoreCardBinding {
            val root = inflater.inflate(R.layout.fragment_score_card, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentScoreCardBinding(view, ViewCompat.requireViewById(view, R.id.list), ViewCompat.requireViewById(view, R.id.datePicker), ViewCompat.requireViewById(view, R.id.swipeRefresh), ViewCompat.requireViewById(view, R.id.noScoresAvailable))
    }
}
