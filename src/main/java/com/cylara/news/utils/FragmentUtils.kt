/*
 * Attaches a new analytics observer to the fragment's lifecycle each time register is called.
 */
package com.cylara.news.utils

import androidx.fragment.app.Fragment

object FragmentUtils {
    /** Reports the fragment's lifecycle events to analytics. */
    fun register(fragment: Fragment) {
        fragment.lifecycle.addObserver(FragmentLifecycleAnalytics(fragment.lifecycle))
    }
}
