/*
 * Wraps only the no-scores layout's root and exposes no child views, so bind never looks anything
 * up and cannot fail because an id is missing.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/no_scores_available. */
class NoScoresAvailableBinding private constructor(
    private val rootView: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NoScoresAvailableBinding {
            val root = inflater.inflate(R.layout.no_scores_available, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = NoScoresAvailableBinding(view)
    }
}
