/*
 * Holds the radar timeline selector's container, its mode label and its mode icon.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/radar_timeline_selector. */
class RadarTimelineSelectorBinding private constructor(
    private val rootView: View,
    val timelineContainer: LinearLayout,
    val modeLabel: TextView,
    val modeIcon: ImageView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RadarTimelineSelectorBinding {
            val root = inflater.inflate(R.layout.radar_timeline_selector, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = RadarTimelineSelectorBinding(view, ViewCompat.requireViewById(view, R.id.timelineContainer), ViewCompat.requireViewById(view, R.id.modeLabel), ViewCompat.requireViewById(view, R.id.modeIcon))
    }
}
