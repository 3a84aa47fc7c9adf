/*
 * Logs every event and session call at debug level through Timber; the attribute map is printed
 * through its toString.
 */
package com.cylara.news.analytics

import timber.log.Timber

/** Writes each analytics event to the log. */
class LoggableKit : AnalyticsKit {
    override fun track(event: String, attributes: Map<String, String?>) {
        Timber.d("Analytics: %s %s", event, attributes)
    }

    override fun start() = Timber.d("Analytics: session start")

    override fun stop() = Timber.d("Analytics: session stop")

    override fun reset() = Timber.d("Analytics: session reset")
}
