/*
 * Defines the swipe directions and Weather-tab click targets that weather analytics report.
 */
package com.cylara.news.analytics.adobe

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

    /**
     * Overridden so that string templates and concatenation give the label, not the constant name;
     * for example, PAUSE_RADAR gives "pause".
     */
    override fun toString(): String = label
}
