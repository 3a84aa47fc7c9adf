/*
 * Collects the url attribute of every tracked event that has a non-null one, in arrival order,
 * duplicates included; events without a url change nothing.
 */
package com.cylara.news.analytics.parsely

import android.content.Context
import com.cylara.news.analytics.AnalyticsKit

/** Keeps the page views (events with a "url") the app reports, for the content-analytics service. */
class ParselyAnalyticsKit(context: Context) : AnalyticsKit {
    val pageViews = mutableListOf<String>()

    override fun track(event: String, attributes: Map<String, String?>) {
        attributes["url"]?.let { pageViews.add(it) }
    }
}
