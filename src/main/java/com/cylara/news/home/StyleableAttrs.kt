package com.cylara.news.home

import com.nbcuni.nbcots.nbcdfw.android.R

/** The custom views' styleable attribute sets (res/values/attrs_weather.xml), read by index. */
object StyleableAttrs {
    val NameValueView: IntArray = R.styleable.NameValueView
    val WeatherAlertsTabLayout: IntArray = R.styleable.WeatherAlertsTabLayout
}
