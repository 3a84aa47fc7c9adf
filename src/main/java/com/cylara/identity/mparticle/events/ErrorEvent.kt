/*
 * Describes an error as an analytics event with its type, sub type, description, system and page
 * context.
 */
package com.cylara.identity.mparticle.events

import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.params.EventParams

internal class ErrorEvent(
    private val eventParams: EventParams,
    private val isLoggable: Boolean,
    private val description: String,
    private val errorSubType: String?,
    private val errorType: String?,
    private val errorSystem: String?,
) : Event {
    override val name = "Error"

    override val type = EventType.USER_PREFERENCE

    /**
     * A missing sub type is sent as the literal "None", while a null type or system stays null.
     * Referring Page reads eventParams.referrer here, not referringPage. isLoggable is the flag
     * passed to eventDetails.
     */
    override fun getAttributes(): Map<String, String?> = mapOf(
        "Error Sub Type" to (errorSubType ?: "None"),
        "Error Description" to description,
        "Error Type" to errorType,
        "Page Name" to eventParams.pageName,
        "Page Type" to eventParams.pageType,
        "Open Type" to eventParams.openType,
        "Referring Page" to eventParams.referrer,
        "Error System" to errorSystem
    ) + eventDetails(isLoggable)
}
