/*
 * Holds the radar timeline dialog's container and its three option labels: both, future and past.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/radar_timeline_dialog. */
class RadarTimelineDialogBinding private constructor(
    private val rootView: View,
    val container: LinearLayout,
    val bothOption: TextView,
    val futureOption: TextView,
    val pastOption: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RadarTimelineDialogBinding {
            val root = inflater.inflate(R.layout.radar_timeline_dialog, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = RadarTimelineDialogBinding(view, ViewCompat.requireViewById(view, R.id.container), ViewCompat.requireViewById(view, R.id.bothOption), ViewCompat.requireViewById(view, R.id.futureOption), ViewCompat.requireViewById(view, R.id.pastOption))
    }
}
