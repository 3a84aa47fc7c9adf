/*
 * Describes a navigation click as an analytics event, combining the clicked item, action type,
 * screen orientation and page context into one attribute map.
 */
package com.cylara.identity.mparticle.events

import com.cylara.identity.DeviceContext
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.params.EventParams

internal class ClickActionEvent(
    private val deviceContext: DeviceContext,
    private val clickedLocation: String,
    private val clickActionType: String?,
    private val eventParams: EventParams,
    private val includeDetails: Boolean,
) : Event {
    override val name = "Click Action"

    override val type = EventType.NAVIGATION

    /**
     * Click Action Type may be null. The eventDetails map is added last, so any key it returns
     * that matches a fixed entry overrides that entry.
     */
    override fun getAttributes(): Map<String, String?> {
        return mapOf(
            "Item Clicked Name" to clickedLocation,
            "Click Action Type" to clickActionType,
            "Orientation" to deviceContext.orientation.name,
            "Page Name" to eventParams.pageName,
            "Page Type" to eventParams.pageType,
            "Open Type" to eventParams.openType
        ) + eventDetails(includeDetails)
    }
}
