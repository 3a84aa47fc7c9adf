/*
 * Converts dp to pixels using the system display density, truncating the result; for example, 10
 * dp at density 2.75 gives 27 px.
 */
package com.cylara.news.core.extensions

import android.content.res.Resources

/** Density-independent pixels to pixels. */
val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

val Int.dpToPx: Int get() = dp

fun Int.dpToPx(): Int = dp

object DimensionExtensions {
    fun dpToPx(value: Int): Int = value.dp
}
