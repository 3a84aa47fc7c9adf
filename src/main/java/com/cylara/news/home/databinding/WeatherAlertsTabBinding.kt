/*
 * Gives typed access to the views of layout weather_alerts_tab: the two alert labels, the
 * background, both dividers and the toolbar. inflate creates the view tree and optionally attaches
 * it. bind then resolves every child by id once and keeps the references.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.cylara.news.core.ui.view.BrandToolbar
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/weather_alerts_tab. */
class WeatherAlertsTabBinding private constructor(
    private val rootView: View,
    val weatherAlerts: TextView,
    val schoolClosingAlerts: TextView,
    val alertsBackground: View,
    val verticalDivider: View,
    val horizontalDivider: View,
    val toolbar: BrandToolbar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WeatherAlertsTabBinding {
            // Inflating with attachToParent false and adding the root afterwards means the
            // returned root is always the inflated layout itself, never the parent.
            val root = inflater.inflate(R.layout.weather_alerts_tab, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each lookup throws if the id is missing, so a layout lacking any of these six views
         * fails here rather than later.
         */
        @JvmStatic
        fun bind(view: View) = WeatherAlertsTabBinding(view, ViewCompat.requireViewById(view, R.id.weatherAlerts), ViewCompat.requireViewById(view, R.id.schoolClosingAlerts), ViewCompat.requireViewById(view, R.id.alerts_background), ViewCompat.requireViewById(view, R.id.vertical_divider), ViewCompat.requireViewById(view, R.id.horizontalDivider), ViewCompat.requireViewById(view, R.id.toolbar))
    }
}
