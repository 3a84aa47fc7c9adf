/*
 * Models a conversion as a user-preference event that also carries a user attribute change marking
 * the user as converted.
 */
package com.cylara.identity.mparticle.events

import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.MParticleUserAttribute
import com.cylara.identity.mparticle.helpers.formatBoolean
import com.cylara.identity.mparticle.params.EventParams
import com.cylara.identity.mparticle.params.SignInType

internal class ConversionEvent(
    private val firstVisit: Boolean,
    private val signInType: SignInType,
    private val eventParams: EventParams,
) : EventWithAttributeChange {
    override val name = "Conversion"

    override val type = EventType.USER_PREFERENCE

    /**
     * eventDetails is always called with false here, unlike events that take a flag for it. First
     * Visit is sent as the formatted boolean.
     */
    override fun getAttributes(): Map<String, String?> = mapOf(
        "Page Name" to eventParams.pageName,
        "Page Type" to eventParams.pageType,
        "Sign In Type" to signInType.signInEventName,
        "Open Type" to eventParams.openType,
        "Referring Page" to eventParams.referringPage,
        "First Visit" to formatBoolean(firstVisit)
    ) + eventDetails(false)

    /**
     * Returns the same change on every call: UserConverted set to the formatted true, whatever the
     * sign-in type or page.
     */
    override fun getAttributeChanges(): Map<String, String?> = mapOf(
        MParticleUserAttribute.UserConverted.attributeName to formatBoolean(true)
    )
}
