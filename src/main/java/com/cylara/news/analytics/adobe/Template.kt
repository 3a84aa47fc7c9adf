/*
 * Lists the page templates that an analytics screen event can report.
 */
package com.cylara.news.analytics.adobe

/** The page template an analytics screen event names. */
enum class Template {
    SCORES,
    WEATHER_LANDING,
    VIDEOS,
    GENERAL_VIDEO,
}
