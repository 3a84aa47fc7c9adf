package com.cylara.news.analytics

import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.SwipeDirection
import com.cylara.news.analytics.adobe.Template
import javax.inject.Inject
import javax.inject.Singleton

/** The app's analytics calls, each sent as one event to the dispatcher's kits. */
@Singleton
class AnalyticsManager @Inject constructor(private val dispatcher: AnalyticsDispatcher) {
    private fun track(event: String, vararg attributes: Pair<String, String?>) {
        dispatcher.dispatch(event, mapOf(*attributes))
    }

    fun trackAction(module: ActionModule, label: String) = track("action", "module" to module.name, "label" to label)

    fun trackAction(displayProperty: String, template: Template, contentType: ContentType, section: String, subSection: String?, id: String?) =
        track("action", "display" to displayProperty, "template" to template.name, "contentType" to contentType.name,
            "section" to section, "subSection" to subSection, "id" to id)

    fun trackPageView() = track("pageView")

    fun trackSwipe(module: ActionModule, direction: SwipeDirection, template: Template, section: String) =
        track("swipe", "module" to module.name, "direction" to direction.name, "template" to template.name, "section" to section)

    fun trackAlertToggle(module: ActionModule, enabled: Boolean) =
        track("alertToggle", "module" to module.name, "enabled" to enabled.toString())

    fun trackState(properties: String, navName: Template, contentType: ContentType, deliveryType: String, produce: String?, liveTime: String?) =
        track("state", "page" to properties, "template" to navName.name, "contentType" to contentType.name,
            "deliveryType" to deliveryType, "produce" to produce, "liveTime" to liveTime)

    fun trackScreen(name: String, section: String, subSection: String, template: Template, contentType: ContentType, page: String) =
        track("screen", "name" to name, "section" to section, "subSection" to subSection, "template" to template.name,
            "contentType" to contentType.name, "page" to page)

    fun trackScoreSelection(dayOffset: String, template: Template, contentType: ContentType, title: String, formattedTitle: String, id: String?) =
        track("scoreSelection", "dayOffset" to dayOffset, "template" to template.name, "contentType" to contentType.name,
            "title" to title, "formattedTitle" to formattedTitle, "id" to id)

    fun trackScoreCardView(isToday: Boolean, formattedTitle: String, title: String) =
        track("scoreCardView", "isToday" to isToday.toString(), "formattedTitle" to formattedTitle, "title" to title)
}
