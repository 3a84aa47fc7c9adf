package com.cylara.news.analytics

import javax.inject.Inject
import javax.inject.Singleton

/** A destination for the app's analytics events. */
interface AnalyticsKit {
    fun track(event: String, attributes: Map<String, String?>)
}

/** Hands every analytics event to each kit the app added. */
@Singleton
class AnalyticsDispatcher @Inject constructor() {
    val kits = mutableListOf<AnalyticsKit>()

    fun dispatch(event: String, attributes: Map<String, String?> = emptyMap()) {
        kits.forEach { it.track(event, attributes) }
    }
}
