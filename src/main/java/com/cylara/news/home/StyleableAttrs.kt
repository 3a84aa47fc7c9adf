package com.cylara.news.home

import com.nbcuni.nbcots.nbcdfw.android.R

/** The attribute sets the app's custom views read from their layouts. */
object StyleableAttrs {
    val ThumbnailView: IntArray = R.styleable.ThumbnailView
    val NameValueView: IntArray = R.styleable.NameValueView
    val WeatherAlertsTabLayout: IntArray = R.styleable.WeatherAlertsTabLayout
}
