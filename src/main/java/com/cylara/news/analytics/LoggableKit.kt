package com.cylara.news.analytics

import timber.log.Timber

/** Writes each analytics event to the log. */
class LoggableKit : AnalyticsKit {
    override fun track(event: String, attributes: Map<String, String?>) {
        Timber.d("Analytics: %s %s", event, attributes)
    }
}
