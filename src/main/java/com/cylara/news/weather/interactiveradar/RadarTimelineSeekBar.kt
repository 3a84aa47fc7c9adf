/*
 * A seek bar that also stores the current frame's time label and the index of the "now" frame.
 * setIndicatorText also sets the content description, so accessibility services read out the time.
 */
package com.cylara.news.weather.interactiveradar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/** The timeline's scrubber: it carries the shown frame's time as its text and knows the "now" frame. */
class RadarTimelineSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle,
) : AppCompatSeekBar(context, attrs, defStyleAttr) {
    var indicatorText: String = ""
        private set
    var nowIndex: Int = 0
        private set

    fun setIndicatorText(text: String) {
        indicatorText = text
        contentDescription = text
    }

    fun setNowIndex(index: Int) {
        nowIndex = index
    }
}
