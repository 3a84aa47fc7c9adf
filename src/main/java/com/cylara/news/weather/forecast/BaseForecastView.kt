/*
 * A plain FrameLayout base for forecast panels, plus a formatter that turns a whole-number
 * precipitation chance into a percent string.
 */
package com.cylara.news.weather.forecast

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A panel of the forecast sheet. */
open class BaseForecastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr)

/**
 * Returns null for a null chance, so callers can leave that value out.
 */
object PrecipFormatter {
    /** A chance of precipitation in percent, e.g. 40 as "40%". */
    fun formatPrecipitation(precipitation: Int?): CharSequence? = precipitation?.let { "$it%" }
}
