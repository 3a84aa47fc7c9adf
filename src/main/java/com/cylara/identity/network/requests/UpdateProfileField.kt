/*
 * Maps each updatable profile field to its wire name and turns a change in that field into an
 * update operation. valueFor reads the field from a ProfileModel, and compare returns no
 * operation, a delete or a replace.
 */
package com.cylara.identity.network.requests

import com.cylara.identity.network.responses.ProfileModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class UpdateProfileField(val serialName: String) {
    @SerialName("none")
    UNKNOWN("none"),

    @SerialName("address2")
    ADDRESS2("address2"),

    @SerialName("birthYear")
    BIRTH_YEAR("birthYear"),

    @SerialName("birthMonth")
    BIRTH_MONTH("birthMonth"),

    @SerialName("birthDay")
    BIRTH_DAY("birthDay"),

    @SerialName("city")
    CITY("city"),

    @SerialName("givenName")
    FIRST_NAME("givenName"),

    @SerialName("gender")
    GENDER("gender"),

    @SerialName("sn")
    LAST_NAME("sn"),

    @SerialName("mail")
    MAIL("mail"),

    @SerialName("userName")
    USER_NAME("userName"),

    @SerialName("password")
    PASSWORD("password"),

    @SerialName("postalAddress")
    POSTAL_ADDRESS("postalAddress"),

    @SerialName("stateProvince")
    STATE("stateProvince"),

    @SerialName("telephoneNumber")
    TELEPHONE_NUMBER("telephoneNumber"),

    @SerialName("serviceZip")
    ZIP_CODE("serviceZip");

    /**
     * Compares the same field across two profiles; for UNKNOWN and PASSWORD both sides read as
     * null, so this returns null.
     */
    fun compare(oldProfile: ProfileModel, newProfile: ProfileModel): UpdateProfileOperation? = compare(oldProfile, valueFor(newProfile))

    fun compare(oldProfile: ProfileModel, newValue: Any?): UpdateProfileOperation? {
        val oldValue = valueFor(oldProfile)

        // An unchanged value needs no operation, so an old 1990 against a new 1990 gives null.
        if (oldValue == newValue) return null

        // A null or blank new value, such as "  ", becomes a delete of this field.
        if (newValue.isNullOrBlank()) return UpdateProfileOperation.DeleteOperation(this)

        // Equality is checked before trimming, so an old "Ann" against a new " Ann " still yields
        // a replace carrying "Ann".
        return when (newValue) {
            is Int -> UpdateProfileOperation.IntOperation(
                newValue, this, UpdateProfileOperationType.REPLACE
            )

            else -> UpdateProfileOperation.StringOperation(
                UpdateProfileOperationType.REPLACE, this, newValue.toString().trim()
            )
        }
    }

    private fun valueFor(model: ProfileModel): Any? {
        return when (this) {
            ADDRESS2 -> model.address2
            BIRTH_YEAR -> model.birthYear
            BIRTH_MONTH -> model.birthMonth
            BIRTH_DAY -> model.birthDay
            CITY -> model.city
            FIRST_NAME -> model.firstName
            GENDER -> model.gender
            LAST_NAME -> model.lastName
            MAIL -> model.mail
            USER_NAME -> model.userName
            POSTAL_ADDRESS -> model.postalAddress
            STATE -> model.state
            TELEPHONE_NUMBER -> model.telephoneNumber
            ZIP_CODE -> model.zipCode
            // These fields read as null from the model, so the single-profile overload turns any
            // non-blank new value for them into a replace.
            UNKNOWN, PASSWORD -> null
        }
    }

    /**
     * Only Strings can be blank; any other value, including an Int 0, counts as empty only when it
     * is null.
     */
    private fun Any?.isNullOrBlank(): Boolean {
        return when (this) {
            is String -> isBlank()
            else -> this == null
        }
    }
}
