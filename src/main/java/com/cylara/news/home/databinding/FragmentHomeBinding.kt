/*
 * Binds the home layout's toolbar, the container that HomeFragment fills with the selected tab's
 * screen, and the bottom navigation bar. All three views are required.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_home. */
class FragmentHomeBinding private constructor(
    private val rootView: View,
    val toolbar: MaterialToolbar,
    val homeContainer: FrameLayout,
    val bottomNavigation: BottomNavigationView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentHomeBinding {
            // Inflated against the parent for layout params but attached only on request, so the
            // returned root is always this layout.
            val root = inflater.inflate(R.layout.fragment_home, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentHomeBinding(view, ViewCompat.requireViewById(view, R.id.toolbar), ViewCompat.requireViewById(view, R.id.homeContainer), ViewCompat.requireViewById(view, R.id.bottomNavigation))
    }
}
