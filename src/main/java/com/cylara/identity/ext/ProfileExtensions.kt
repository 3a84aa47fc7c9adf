package com.cylara.identity.ext

import com.cylara.identity.model.DataInputFieldConfiguration
import com.cylara.identity.model.FirstPartyDataInputField
import com.cylara.identity.model.Gender
import com.cylara.identity.network.responses.ProfileModel
import com.cylara.identity.network.responses.SimpleDate

/**
 * Extension functions for [ProfileModel] to provide profile completion validation
 * and field value extraction utilities.
 */
object ProfileExtensions {


    /**
     * Checks if the [ProfileModel] has all required fields populated from the provided configuration.
     *
     * For each valid (non-unknown) and visible field in the config:
     * - If the field is required, validates it is present and non-empty.
     * - Returns false if any required field is missing.
     *
     * @param config Array of [DataInputFieldConfiguration] specifying field requirements.
     * @return `true` if all required fields are present, `false` otherwise.
     */
    fun ProfileModel.hasAllRequiredFields(config: Array<DataInputFieldConfiguration>): Boolean {
        // Fields whose serial name equals UNKNOWN's are skipped, as are hidden and optional ones.
        // A field counts as present only when getFieldValue returns non-null, so empty strings and
        // a zero birth year count as missing. An empty config returns true.
        return config.filter { c -> c.field.inputFieldSerialName != FirstPartyDataInputField.UNKNOWN.inputFieldSerialName && c.visible && c.required }
            .map { c ->
                getFieldValue(c.field)
            }.all { value -> value != null }
    }

    /**
     * Checks if the [ProfileModel] has all visible fields populated.
     *
     * For each valid (non-unknown) and visible field in the config:
     * - Checks if the field value is present and non-empty.
     *
     * @param config Array of [DataInputFieldConfiguration] specifying field requirements.
     * @return `true` if all visible fields are present, `false` otherwise.
     */
    fun ProfileModel.hasAllFields(config: Array<DataInputFieldConfiguration>): Boolean {
        // Same filter as hasAllRequiredFields without the required check, so optional visible
        // fields must be filled too. An empty or all-hidden config returns true.
        return config.filter { c -> c.field.inputFieldSerialName != FirstPartyDataInputField.UNKNOWN.inputFieldSerialName && c.visible }
            .map { c ->
                getFieldValue(c.field)
            }.all { value -> value != null }
    }

    // Returns true only when every listed profile field is non-null and non-blank.
    fun ProfileModel.isProfileEmpty(): Boolean {
        return listOf(
            firstName,
            lastName,
            telephoneNumber,
            state,
            zipCode,
            address,
            city
        ).all { !it.isNullOrBlank() }
    }

    /**
     * Dynamically extracts the value of a specified field from the [ProfileModel].
     *
     * This function returns null if the field value is not present or is empty.
     *
     * @param field The [FirstPartyDataInputField] identifying which field to retrieve.
     * @return The field value as Any?, or null if not found or empty.
     */
    fun ProfileModel.getFieldValue(field: FirstPartyDataInputField): Any? {
        // The else branch only covers UNKNOWN, which both checks above already filter out by
        // serial name.
        return when (field) {
            FirstPartyDataInputField.FIRST_NAME -> firstName
                .takeIf { fn -> !fn.isNullOrEmpty() }

            FirstPartyDataInputField.LAST_NAME -> lastName
                .takeIf { ln -> !ln.isNullOrEmpty() }

            FirstPartyDataInputField.TELEPHONE_NUMBER -> telephoneNumber
                .takeIf { tn -> !tn.isNullOrEmpty() }

            // Zero is treated as an unset birth year, the same as null.
            FirstPartyDataInputField.BIRTH_YEAR -> birthYear
                .takeIf { y -> y != null && y != 0 }

            FirstPartyDataInputField.GENDER -> gender
                .takeIf { g -> !g.isNullOrEmpty() && g != Gender.UNKNOWN.genderSerialName }
                .let { Gender.fromSerialName(it) }

            FirstPartyDataInputField.BIRTH_DATE -> SimpleDate.of(
                birthYear,
                birthMonth,
                birthDay
            )

            FirstPartyDataInputField.ZIPCODE -> zipCode
                .takeIf { zc -> !zc.isNullOrEmpty() }

            FirstPartyDataInputField.STATE -> state
                .takeIf { s -> !s.isNullOrEmpty() }

            else -> null
        }
    }
}
