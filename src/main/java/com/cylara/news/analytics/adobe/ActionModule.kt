/*
 * The page modules reported as the module attribute of action, swipe, alert and bookmark-login
 * events.
 */
package com.cylara.news.analytics.adobe

/** The part of a page an action came from. */
enum class ActionModule {
    ITEM_SAVE_LOGIN_BAR,
    WEATHER_CLICK,
    RADAR_SWIPE,
    HOURLY_FORECAST,
    WEATHER_CURRENT_LOCATION,
    WEATHER_MARKET_LOCATION,
    WEATHER_USER_ADDED_LOCATION,
}
