/*
 * The content kinds that analytics events report by constant name.
 */
package com.cylara.news.analytics.adobe

/** The kind of content an analytics event is about. */
enum class ContentType {
    SCORES,
    FORM,
    SETTINGS,
    WEATHER,
    VIDEO,
    ARTICLE,
}
