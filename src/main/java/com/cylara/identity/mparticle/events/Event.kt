/*
 * Gives the shape of an analytics event: a name, an EventType and nullable string attributes, with
 * attribute changes added by the subtype. eventDetails adds Platform "Android" and the product,
 * which stays null until IdentityCommonConfig.product is set.
 */
package com.cylara.identity.mparticle.events

import com.cylara.identity.IdentityCommonConfig
import com.cylara.identity.mparticle.EventType

/** An analytics event: its name, type and attributes. */
internal interface Event {
    val name: String
    val type: EventType

    fun getAttributes(): Map<String, String?>
}

/** An event that also changes user attributes. */
internal interface EventWithAttributeChange : Event {
    fun getAttributeChanges(): Map<String, String?>
}

/** The SDK details an event carries when it asks for them. */
internal fun eventDetails(includeDetails: Boolean): Map<String, String?> =
    if (includeDetails) mapOf("Platform" to "Android", "Product" to IdentityCommonConfig.product) else emptyMap()
