package com.cylara.news.analytics

import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.Template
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

    fun trackScreen(name: String, section: String, subSection: String, template: Template, contentType: ContentType, page: String) =
        track("screen", "name" to name, "section" to section, "subSection" to subSection, "template" to template.name,
            "contentType" to contentType.name, "page" to page)

    fun trackScoreSelection(dayOffset: String, template: Template, contentType: ContentType, title: String, formattedTitle: String, id: String?) =
        track("scoreSelection", "dayOffset" to dayOffset, "template" to template.name, "contentType" to contentType.name,
            "title" to title, "formattedTitle" to formattedTitle, "id" to id)

    fun trackScoreCardView(isToday: Boolean, formattedTitle: String, title: String) =
        track("scoreCardView", "isToday" to isToday.toString(), "formattedTitle" to formattedTitle, "title" to title)
}
