/*
 * Holds the splash layout's shimmer container and retry view. Both are required, so bind throws
 * IllegalArgumentException when either id is missing.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.cylara.news.core.ui.view.RetryView
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_splash. */
class FragmentSplashBinding private constructor(
    private val rootView: View,
    val shimmerContainer: FrameLayout,
    val retry: RetryView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSplashBinding {
            // The parent is passed so the root gets layout params from it, but with false it is
            // not added to that parent; adding happens only on the next line.
            val root = inflater.inflate(R.layout.fragment_splash, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentSplashBinding(view, ViewCompat.requireViewById(view, R.id.shimmerContainer), ViewCompat.requireViewById(view, R.id.retry))
    }
}
