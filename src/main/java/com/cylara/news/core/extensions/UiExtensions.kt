/*
 * Small helpers for views, fragments and context: screen position, hiding the keyboard, a
 * view-binding delegate, temperature text and a network-speed check.
 */
package com.cylara.news.core.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.math.roundToInt
import kotlin.properties.ReadOnlyProperty

/** The view's position on screen, x then y. */
fun View.locationOf(): IntArray = IntArray(2).also { getLocationOnScreen(it) }

/**
 * Any view in the window works, since only its window token is used; flag 0 means no special hide
 * conditions.
 */
fun Fragment.hideKeyboard(view: View) {
    requireContext().getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
}

/** The binding of the fragment's view, made once per view. */
fun <T : ViewBinding> Fragment.viewBinding(bind: (View) -> T): ReadOnlyProperty<Fragment, T> =
    FragmentViewBindingPropertyDelegate(this, bind)

/**
 * roundToInt rounds halves upward: 71.5 gives "72°" and -0.5 gives "0°".
 */
object TextFormatter {
    /** A temperature in whole degrees, e.g. 71.6 as "72°". */
    fun formatTemperature(temperature: Double): CharSequence = "${temperature.roundToInt()}°"
}

object ConnectivityExtensions {
    /** Wi-Fi, ethernet or any unmetered network counts as fast. */
    fun isFastConnection(context: Context): Boolean {
        // No connectivity service or no active network counts as not fast.
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        // Only the unmetered capability is checked, so a metered Wi-Fi hotspot counts as slow and
        // an unmetered cellular link as fast.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    }
}
