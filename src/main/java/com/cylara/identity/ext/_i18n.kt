/*
 * Maps identity model values to localized text from Strings: field labels, server error messages,
 * validation messages and gender labels. Each function switches over an enum or sealed type and
 * reads the matching entry from the dataInput, errors or dataInputErrors groups. Both validation
 * functions return null for absent or valid states. They then pick a message by the state's
 * subtype first, and only fall back to a per-field message when the state is not one of the types
 * handled directly.
 */
package com.cylara.identity.ext

import com.cylara.identity.i18n.DataInputGender
import com.cylara.identity.i18n.Strings
import com.cylara.identity.model.FirstPartyDataInputField
import com.cylara.identity.model.Gender
import com.cylara.identity.network.responses.IdmServerErrorType
import com.cylara.identity.ui.components.DataInputFieldType
import com.cylara.identity.validator.BirthDateValidationState
import com.cylara.identity.validator.GenderValidationState
import com.cylara.identity.validator.NameValidationState
import com.cylara.identity.validator.TelephoneNumberValidationState
import com.cylara.identity.validator.ValidationState
import com.cylara.identity.validator.ZipCodeValidationState

/**
 * Returns localized label for a first party data input field
 *
 * @receiver i18n strings
 * @param type the FirstPartyDataInputField type
 * @param required returns either label or label with "*"
 */
internal fun Strings.getFieldLabel(type: FirstPartyDataInputField, required: Boolean): String {
    // This when has no else branch and covers the whole enum, so adding a FirstPartyDataInputField
    // value fails compilation until it is given a label here.
    val label = when(type) {
        FirstPartyDataInputField.BIRTH_DATE -> dataInput.birthDate
        FirstPartyDataInputField.BIRTH_YEAR -> dataInput.birthYear
        FirstPartyDataInputField.FIRST_NAME -> dataInput.firstName
        FirstPartyDataInputField.GENDER -> dataInput.gender
        FirstPartyDataInputField.LAST_NAME -> dataInput.lastName
        FirstPartyDataInputField.STATE -> dataInput.state
        FirstPartyDataInputField.TELEPHONE_NUMBER -> dataInput.phoneNumber
        FirstPartyDataInputField.ZIPCODE -> dataInput.zipCode
        // UNKNOWN has no label, and passing it throws IllegalStateException, so callers must
        // filter it out first.
        FirstPartyDataInputField.UNKNOWN -> error("Invalid type")
    }

    // Example: with the label "Zip", required true gives "Zip*" and required false gives "Zip".
    return buildString {
        append(label)
        if (required) {
            append("*")
        }
    }
}

/**
 * Returns localized label for a data input field
 *
 * @receiver i18n strings
 * @param type the DataInputFieldType type
 */
internal fun Strings.getDataInputLabel(type: DataInputFieldType): String {
    // Covers all of DataInputFieldType, which adds CITY, ADDRESS2 and POSTAL_ADDRESS to the fields
    // that getFieldLabel labels.
    val label = when(type) {
        DataInputFieldType.BIRTH_DATE -> dataInput.birthDate
        DataInputFieldType.BIRTH_YEAR -> dataInput.birthYear
        DataInputFieldType.FIRST_NAME -> dataInput.firstName
        DataInputFieldType.GENDER -> dataInput.gender
        DataInputFieldType.LAST_NAME -> dataInput.lastName
        DataInputFieldType.STATE -> dataInput.state
        DataInputFieldType.TELEPHONE_NUMBER -> dataInput.phoneNumber
        DataInputFieldType.ZIPCODE -> dataInput.zipCode
        DataInputFieldType.CITY -> dataInput.city
        DataInputFieldType.ADDRESS2 -> dataInput.address2
        DataInputFieldType.POSTAL_ADDRESS -> dataInput.address
    }

    // No required marker is appended, so the result equals the looked-up label.
    return buildString {
        append(label)
    }
}

/**
 * Returns localized error for a given server error
 *
 * @receiver i18n strings
 * @param type The [IdmServerErrorType] for which to get the error message
 */
internal fun Strings.getErrorMessage(type: IdmServerErrorType): String {
    // AuthenticationFailedLockWarning and AuthenticationFailedLocked both show accountLocked, and
    // EmailExistsDifferentIDMAccount and UserExists both show accountExists. Other uses its own
    // server message when present, else the generic text, and any type not listed also gets the
    // generic text.
    return when(type) {
        is IdmServerErrorType.AuthenticationFailed -> errors.authenticationFailed
        is IdmServerErrorType.OneTimeCodeInvalidAuthContext -> errors.oneTimeCodeInvalidAuthContext
        is IdmServerErrorType.AuthenticationFailedOneTimeCode -> errors.authenticationFailedOneTimeCode
        is IdmServerErrorType.EmailExistsDifferentIDMAccount -> errors.accountExists
        is IdmServerErrorType.AuthenticationFailedLockWarning -> errors.accountLocked
        is IdmServerErrorType.AuthenticationFailedLocked -> errors.accountLocked
        is IdmServerErrorType.InvalidEmail -> errors.invalidEmail
        is IdmServerErrorType.PasswordInvalid -> errors.passwordInvalid
        is IdmServerErrorType.ProfileNotFound -> errors.profileNotFound
        is IdmServerErrorType.LoginEmailOnlyProfileNotFound -> errors.loginEmailOnlyProfileNotFound
        is IdmServerErrorType.Unauthorized -> errors.unauthorized
        is IdmServerErrorType.UserExists -> errors.accountExists
        is IdmServerErrorType.PasskeyAuthenticationFailed -> errors.passkeyAuthenticationFailed
        is IdmServerErrorType.Other -> type.message ?: errors.generic
        else -> errors.generic
    }
}

/**
 * Get localized validation error for a given [ValidationState]
 *
 * @receiver i18n strings
 * @param state The [ValidationState] for determining the error message to get
 */
internal fun Strings.getValidationMessage(
    state: ValidationState?,
    inputField: FirstPartyDataInputField
): String? {
    // Null or valid states produce no message.
    if (state == null || state.isValid) {
        return null
    }

    // Subtype checks come first. For example, a NameValidationState.ContainsSpecialCharacters on
    // FIRST_NAME yields specialCharacters, not the firstName message. Every ZipCode, Gender or
    // BirthDate state maps to a single message for its whole family.
    return when(state) {
        is NameValidationState.ContainsSpecialCharacters -> {
            dataInputErrors.specialCharacters
        }
        is TelephoneNumberValidationState.ContainsInvalidCharacters -> {
            dataInputErrors.phoneNumberInvalidCharacters
        }
        is TelephoneNumberValidationState.OverTenCharacters -> {
            dataInputErrors.phoneNumberTooLong
        }
        is ZipCodeValidationState -> {
            dataInputErrors.zipCode
        }
        is GenderValidationState-> {
            dataInputErrors.gender
        }
        is BirthDateValidationState-> {
            dataInputErrors.birthDate
        }
        else -> {
            // This is the fallback for other invalid states, keyed by field. BIRTH_DATE and
            // UNKNOWN return null here, so an invalid birth date state that is not a
            // BirthDateValidationState shows no message.
            when(inputField) {
                FirstPartyDataInputField.BIRTH_DATE -> null
                FirstPartyDataInputField.BIRTH_YEAR -> dataInputErrors.birthYear
                FirstPartyDataInputField.FIRST_NAME -> dataInputErrors.firstName
                FirstPartyDataInputField.GENDER -> dataInputErrors.gender
                FirstPartyDataInputField.LAST_NAME -> dataInputErrors.lastName
                FirstPartyDataInputField.STATE -> dataInputErrors.state
                FirstPartyDataInputField.TELEPHONE_NUMBER -> dataInputErrors.phoneNumber
                FirstPartyDataInputField.UNKNOWN -> null
                FirstPartyDataInputField.ZIPCODE -> dataInputErrors.zipCode
            }
        }
    }
}

/**
 * Get localized validation error for a given [ValidationState]
 *
 * @receiver i18n strings
 * @param state The [ValidationState] for determining the error message to get
 */
internal fun Strings.getValidationMessageForInput(
    state: ValidationState?,
    inputField: DataInputFieldType,
    shouldValidate: Boolean
): String? {
    if (state == null || state.isValid) {
        return null
    }

    // When the caller asks to validate but the state opts out through its own shouldValidate, no
    // message is shown. If the caller passes false, the state's flag is ignored. For example,
    // shouldValidate true with state.shouldValidate false returns null.
    if (shouldValidate && !state.shouldValidate) {
        return null
    }

    // Unlike getValidationMessage, BirthDateValidationState has no branch of its own here, so it
    // reaches the field fallback, which gives birthDate for BIRTH_DATE.
    return when(state) {
        is NameValidationState.ContainsSpecialCharacters -> {
            dataInputErrors.specialCharacters
        }
        is TelephoneNumberValidationState.ContainsInvalidCharacters -> {
            dataInputErrors.phoneNumberInvalidCharacters
        }
        is TelephoneNumberValidationState.OverTenCharacters -> {
            dataInputErrors.phoneNumberTooLong
        }
        is ZipCodeValidationState -> {
            dataInputErrors.zipCode
        }
        is GenderValidationState-> {
            dataInputErrors.gender
        }
        else -> {
            // Every DataInputFieldType has a message entry here, including the address fields.
            // This differs from the FirstPartyDataInputField fallback, which returns null for
            // BIRTH_DATE and UNKNOWN.
            when(inputField) {
                DataInputFieldType.BIRTH_DATE -> dataInputErrors.birthDate
                DataInputFieldType.BIRTH_YEAR -> dataInputErrors.birthYear
                DataInputFieldType.FIRST_NAME -> dataInputErrors.firstName
                DataInputFieldType.GENDER -> dataInputErrors.gender
                DataInputFieldType.LAST_NAME -> dataInputErrors.lastName
                DataInputFieldType.STATE -> dataInputErrors.state
                DataInputFieldType.TELEPHONE_NUMBER -> dataInputErrors.phoneNumber
                DataInputFieldType.ZIPCODE -> dataInputErrors.zipCode
                DataInputFieldType.ADDRESS2 -> dataInputErrors.address2
                DataInputFieldType.CITY -> dataInputErrors.city
                DataInputFieldType.POSTAL_ADDRESS -> dataInputErrors.address
            }
        }
    }
}

/**
 * Maps each Gender to its localized option label, while UNKNOWN is shown as a literal dash rather
 * than a localized string.
 */
internal fun getGenderLabel(labels: DataInputGender, gender: Gender): String {
    return when(gender) {
        Gender.MAN -> labels.man
        Gender.NONE_ABOVE -> labels.noneOfTheAbove
        Gender.PREFER_NOT_TO_SAY -> labels.preferNotToSay
        Gender.WOMAN -> labels.woman
        Gender.UNKNOWN -> "-"
    }
}
