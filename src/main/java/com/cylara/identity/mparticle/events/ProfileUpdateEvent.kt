/*
 * Turns a list of profile update operations into an analytics event and a set of user attribute
 * changes. getAttributes reports, for each tracked field, whether any operation touched it.
 * getAttributeChanges maps each operation to a user attribute name and its new value. Both read
 * the same operations list independently, so they can be called in any order.
 */
package com.cylara.identity.mparticle.events

import com.cylara.identity.datetime.Clock
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.MParticleUserAttribute
import com.cylara.identity.mparticle.helpers.formatBoolean
import com.cylara.identity.mparticle.params.EventParams
import com.cylara.identity.network.requests.UpdateProfileField
import com.cylara.identity.network.requests.UpdateProfileField.ADDRESS2
import com.cylara.identity.network.requests.UpdateProfileField.BIRTH_DAY
import com.cylara.identity.network.requests.UpdateProfileField.BIRTH_MONTH
import com.cylara.identity.network.requests.UpdateProfileField.BIRTH_YEAR
import com.cylara.identity.network.requests.UpdateProfileField.CITY
import com.cylara.identity.network.requests.UpdateProfileField.FIRST_NAME
import com.cylara.identity.network.requests.UpdateProfileField.GENDER
import com.cylara.identity.network.requests.UpdateProfileField.LAST_NAME
import com.cylara.identity.network.requests.UpdateProfileField.POSTAL_ADDRESS
import com.cylara.identity.network.requests.UpdateProfileField.STATE
import com.cylara.identity.network.requests.UpdateProfileField.TELEPHONE_NUMBER
import com.cylara.identity.network.requests.UpdateProfileField.ZIP_CODE
import com.cylara.identity.network.requests.UpdateProfileOperation

internal class ProfileUpdateEvent(
    private val eventParams: EventParams,
    private val operations: List<UpdateProfileOperation>,
) : EventWithAttributeChange {
    override val name = "Profile Update"

    override val type = EventType.USER_PREFERENCE

    /**
     * The update date comes from Clock.now() on each call, so two calls can differ. Birth month
     * and birth day get no update flag here, yet they do produce attribute changes below.
     */
    override fun getAttributes(): Map<String, String?> = mapOf(
        "Page Name" to eventParams.pageName,
        "Page Type" to eventParams.pageType,
        "Profile Update Date" to Clock.now().value.toString(),
        "First Name Update" to formatBoolean(operations.hasFieldUpdate(FIRST_NAME)),
        "Last Name Update" to formatBoolean(operations.hasFieldUpdate(LAST_NAME)),
        "Gender Update" to formatBoolean(operations.hasFieldUpdate(GENDER)),
        "Birth Year Update" to formatBoolean(operations.hasFieldUpdate(BIRTH_YEAR)),
        "Phone Number Update" to formatBoolean(operations.hasFieldUpdate(TELEPHONE_NUMBER)),
        "Street Address Update" to formatBoolean(operations.hasFieldUpdate(POSTAL_ADDRESS)),
        "Street Address 2 Update" to formatBoolean(operations.hasFieldUpdate(ADDRESS2)),
        "State Update" to formatBoolean(operations.hasFieldUpdate(STATE)),
        "City Update" to formatBoolean(operations.hasFieldUpdate(CITY)),
        "Zip Code Update" to formatBoolean(operations.hasFieldUpdate(ZIP_CODE))
    ) + eventDetails(true)

    /**
     * The result has one entry per operation whose field is mapped, and toMap keeps the later
     * value when two operations share a field. For example, a city string operation with " Paris "
     * plus a delete on ZIP_CODE gives the city attribute "Paris" and the zip code attribute
     * "None".
     */
    override fun getAttributeChanges(): Map<String, String?> = operations.mapNotNull {
        // Fields not listed fall to null, and the return@mapNotNull skips that operation entirely.
        val attributeName: MParticleUserAttribute = when (it.field) {
            ADDRESS2 -> MParticleUserAttribute.UserStreetAddress2
            BIRTH_YEAR -> MParticleUserAttribute.UserBirthYear
            BIRTH_MONTH -> MParticleUserAttribute.UserBirthMonth
            BIRTH_DAY -> MParticleUserAttribute.UserBirthDay
            CITY -> MParticleUserAttribute.UserCity
            FIRST_NAME -> MParticleUserAttribute.UserFirstName
            GENDER -> MParticleUserAttribute.UserGender
            LAST_NAME -> MParticleUserAttribute.UserLastName
            POSTAL_ADDRESS -> MParticleUserAttribute.UserStreetAddress
            STATE -> MParticleUserAttribute.UserState
            TELEPHONE_NUMBER -> MParticleUserAttribute.UserPhoneNumber
            ZIP_CODE -> MParticleUserAttribute.UserZipCode
            else -> null
        } ?: return@mapNotNull null

        // Covers the three operation kinds without an else. Strings are trimmed, ints are
        // converted to text, and deletes become the literal "None".
        val value: String = when (it) {
            is UpdateProfileOperation.StringOperation -> it.value.trim()
            is UpdateProfileOperation.IntOperation -> it.value.toString()
            is UpdateProfileOperation.DeleteOperation -> "None"
        }

        attributeName.attributeName to value
    }.toMap()

    companion object {
        // True if at least one operation targets the field, whatever its kind, so a delete also
        // counts as an update.
        private fun List<UpdateProfileOperation>.hasFieldUpdate(field: UpdateProfileField): Boolean =
            any { operation -> operation.field == field }
    }
}
