/*
 * Gives typed access to the radar playback controls of layout weather_radar: the timeline seek bar
 * with its start and end labels, the timeline selector and the play/pause button. bind resolves
 * the five views by id when the binding is made, and later reads reuse those references.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.cylara.news.weather.interactiveradar.RadarTimelineSeekBar
import com.cylara.news.weather.interactiveradar.RadarTimelineSelector
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/weather_radar. */
class WeatherRadarBinding private constructor(
    private val rootView: View,
    val timelineSeekBar: RadarTimelineSeekBar,
    val startTimeLabel: TextView,
    val endTimeLabel: TextView,
    val timelineSelector: RadarTimelineSelector,
    val playPauseButton: ImageView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WeatherRadarBinding {
            // The view is inflated detached, then added to the parent only when attachToParent is
            // true and a parent is given.
            val root = inflater.inflate(R.layout.weather_radar, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * requireViewById throws for any id the view lacks, so binding fails at once instead of
         * leaving a null field.
         */
        @JvmStatic
        fun bind(view: View) = WeatherRadarBinding(view, ViewCompat.requireViewById(view, R.id.timelineSeekBar), ViewCompat.requireViewById(view, R.id.startTimeLabel), ViewCompat.requireViewById(view, R.id.endTimeLabel), ViewCompat.requireViewById(view, R.id.timelineSelector), ViewCompat.requireViewById(view, R.id.playPauseButton))
    }
}
