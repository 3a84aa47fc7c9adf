/*
 * Shared analytics vocabulary: event kinds, user attribute keys, and a provider that supplies
 * extra string attributes for a page's EventParams.
 */
package com.cylara.identity.mparticle

import com.cylara.identity.mparticle.params.EventParams

enum class EventType { NAVIGATION, USER_PREFERENCE }

/** The user attributes events change, sent under their own names. */
enum class MParticleUserAttribute {
    UserConverted,
    UserStreetAddress,
    UserStreetAddress2,
    UserBirthYear,
    UserBirthMonth,
    UserBirthDay,
    UserCity,
    UserFirstName,
    UserLastName,
    UserGender,
    UserState,
    UserPhoneNumber,
    UserZipCode,
    UserProfile,
    UserRegistrationDate,
    UserSignInType,
    UserProduct,
    UserRegistrationReferrer,
    UserRegistrationSource,
    UserEmailStatus;

    /**
     * The key is the constant's own name, so renaming a constant such as UserZipCode changes the
     * attribute key in every event.
     */
    val attributeName: String get() = name
}

/** Adds remote-config values to the events of a page. */
interface ConfigurationEventAttributesProvider {
    fun getEventAttributes(eventParams: EventParams): Map<String, String>
}
