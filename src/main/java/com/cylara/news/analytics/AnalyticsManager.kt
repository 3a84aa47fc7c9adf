package com.cylara.news.analytics

import javax.inject.Inject
import javax.inject.Singleton

/** The app's analytics calls, each sent as one event to the dispatcher's kits. */
@Singleton
class AnalyticsManager @Inject constructor(private val dispatcher: AnalyticsDispatcher) {
    private fun track(event: String, vararg attributes: Pair<String, String?>) {
        dispatcher.dispatch(event, mapOf(*attributes))
    }
}
