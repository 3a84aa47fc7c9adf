package com.cylara.news.analytics.adobe

/** The part of a screen an analytics action happened in. */
enum class ActionModule {
    WEATHER_CLICK,
    RADAR_SWIPE,
    HOURLY_FORECAST,
    WEATHER_CURRENT_LOCATION,
    WEATHER_MARKET_LOCATION,
    WEATHER_USER_ADDED_LOCATION,
}

enum class SwipeDirection {
    SWIPE_UP,
    SWIPE_DOWN,
}

/** What was clicked on the Weather tab; its analytics label is its text. */
enum class WeatherClickType(private val label: String) {
    RADAR_FULL_SCREEN("radar full screen"),
    RADAR_DEFAULT("radar default"),
    LOCATION_BAR("location bar"),
    PAUSE_RADAR("pause"),
    PLAY_RADAR("play");

    override fun toString(): String = label
}

object AnalyticsHelper {
    /** The display property of a clicked item: "name|kind|count|section". */
    fun buildDisplayProperty(name: String, kind: String, count: String, section: String): String =
        listOf(name, kind, count, section).joinToString("|")

    /** A page name: "parent:entry point:subsection:content". */
    fun buildPageName(contentId: String, entryPoint: String, subsection: String, parentName: String): String =
        listOf(parentName, entryPoint, subsection, contentId).joinToString(":")
}
