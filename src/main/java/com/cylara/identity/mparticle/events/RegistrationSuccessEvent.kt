/*
 * Records a successful registration as an analytics event, together with the user attributes it
 * sets.
 */
package com.cylara.identity.mparticle.events

import com.cylara.identity.DeviceContext
import com.cylara.identity.IdentityCommonConfig
import com.cylara.identity.datetime.Clock
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.MParticleUserAttribute
import com.cylara.identity.mparticle.helpers.formatBoolean
import com.cylara.identity.mparticle.params.EventParams
import com.cylara.identity.mparticle.params.SignInType

internal class RegistrationSuccessEvent(
    private val firstVisit: Boolean,
    private val signInType: SignInType,
    private val deviceContext: DeviceContext,
    private val eventParams: EventParams,
    private val includeDetails: Boolean,
) : EventWithAttributeChange {
    override val name = "Registration Success"

    override val type = EventType.USER_PREFERENCE

    /**
     * Captured once at construction, so the event attribute and the UserRegistrationDate change
     * carry the same value no matter when either is read.
     */
    private val registrationDate = Clock.now().value.toString()

    /**
     * includeDetails decides what eventDetails adds, and its keys override any matching fixed
     * entry.
     */
    override fun getAttributes(): Map<String, String?> = mapOf(
        "Page Name" to eventParams.pageName,
        "Page Type" to eventParams.pageType,
        "Sign In Type" to signInType.signInEventName,
        "Open Type" to eventParams.openType,
        "Referring Page" to eventParams.referringPage,
        "Registration Date" to registrationDate,
        "Orientation" to deviceContext.orientation.name,
        "Registration Referrer" to eventParams.registrationReferrer,
        "First Visit" to formatBoolean(firstVisit)
    ) + eventDetails(includeDetails)

    /**
     * product is read from IdentityCommonConfig at call time. Profile "Free", registration source
     * "None" and email status "Email Valid" are set on every call whatever the input, while
     * sign-in type and referrer come from the constructor arguments.
     */
    override fun getAttributeChanges(): Map<String, String?> {
        val product = IdentityCommonConfig.product
        return mapOf(
            MParticleUserAttribute.UserProfile.attributeName to "Free",
            MParticleUserAttribute.UserRegistrationDate.attributeName to registrationDate,
            MParticleUserAttribute.UserSignInType.attributeName to signInType.signInEventName,
            MParticleUserAttribute.UserProduct.attributeName to product,
            MParticleUserAttribute.UserRegistrationReferrer.attributeName to eventParams.registrationReferrer,
            MParticleUserAttribute.UserRegistrationSource.attributeName to "None",
            MParticleUserAttribute.UserEmailStatus.attributeName to "Email Valid"
        )
    }
}
