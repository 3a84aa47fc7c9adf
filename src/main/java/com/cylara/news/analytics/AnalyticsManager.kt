package com.cylara.news.analytics

import com.cylara.news.analytics.adobe.ContentType
import javax.inject.Inject
import javax.inject.Singleton

/** The app's analytics calls, each sent as one event to the dispatcher's kits. */
@Singleton
class AnalyticsManager @Inject constructor(private val dispatcher: AnalyticsDispatcher) {
    fun trackAction(contentType: ContentType, section: String?, label: String, subSection: String?) =
        track("action", "contentType" to contentType.name, "section" to section, "label" to label, "subSection" to subSection)

    private fun track(event: String, vararg attributes: Pair<String, String?>) {
        dispatcher.dispatch(event, mapOf(*attributes))
    }
}
