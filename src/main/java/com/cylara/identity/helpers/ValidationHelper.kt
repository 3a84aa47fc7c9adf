/*
 * Turns raw profile inputs into validation states. On each call it asks DataInputHelper whether
 * the field is required, so an empty value is reported as empty and either required or optional.
 * Birth date, gender and state are judged here. Simple content, names and zip codes go to each
 * state type's factory, with the value turned into a string and null becoming empty.
 */
package com.cylara.identity.helpers

import com.cylara.identity.model.DataInputHelper
import com.cylara.identity.model.FirstPartyDataInputField
import com.cylara.identity.model.Gender
import com.cylara.identity.validator.BirthDateValidationState
import com.cylara.identity.validator.GenderValidationState
import com.cylara.identity.validator.NameValidationState
import com.cylara.identity.validator.SimpleContentValidationState
import com.cylara.identity.validator.StateProvinceValidationState
import com.cylara.identity.validator.ZipCodeValidationState
import com.cylara.identity.validator.stateRegex
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus

class ValidationHelper(val dataInputHelper: DataInputHelper) {

    fun validateBirthDate(
        year: Int?,
        month: Int?,
        day: Int?,
    ): BirthDateValidationState {
        var required = dataInputHelper.requiredFields().contains(FirstPartyDataInputField.BIRTH_DATE)
        // An impossible date such as month 13 makes LocalDate throw, and runCatching turns that
        // into IsInvalid.
        return runCatching {
            // A date with any part missing counts as empty, not invalid.
            if (year != null && month != null && day != null) {
                val instant =
                    LocalDate(year, month, day).atStartOfDayIn(TimeZone.UTC)
                val correctDay =
                    Clock.System.now().plus(DateTimeUnit.a, TimeZone.UTC)
                // The date's UTC start of day is compared with the current instant moved by
                // DateTimeUnit.a; a later date is invalid.
                if (instant <= correctDay) {
                    BirthDateValidationState.IsValid
                } else {
                    BirthDateValidationState.IsInvalid
                }
            } else {
                BirthDateValidationState.IsEmpty(required)
            }
        }
            .getOrDefault(BirthDateValidationState.IsInvalid)
    }

    fun validateSimpleContent(value: Int?, firstPartyDataInputField: FirstPartyDataInputField): SimpleContentValidationState {
        // A null Int becomes an empty string and so is judged as empty, while 0 becomes "0".
        return SimpleContentValidationState.fromString(value?.toString() ?: "", dataInputHelper.requiredFields().contains(firstPartyDataInputField))
    }

    fun validateGender(gender: Gender?): GenderValidationState {
        // Null is the only empty case and Invalid the only rejected value; the when has no else,
        // so it must cover every Gender.
        return if(gender == null) GenderValidationState.IsEmpty(dataInputHelper.requiredFields().contains(FirstPartyDataInputField.GENDER)) else {
            when(gender) {
                Gender.Male -> GenderValidationState.IsValid
                Gender.Female -> GenderValidationState.IsValid
                Gender.DoNotDisclose -> GenderValidationState.IsValid
                Gender.Invalid -> GenderValidationState.IsInvalid
            }
        }
    }

    fun validateName(value: String?, firstPartyDataInputField: FirstPartyDataInputField): NameValidationState {
        return NameValidationState.fromString(value ?: "", dataInputHelper.requiredFields().contains(firstPartyDataInputField))
    }

    fun validateState(value: String?): StateProvinceValidationState {
        val isRequired = dataInputHelper.requiredFields().contains(FirstPartyDataInputField.STATE)

        // Both null and "" count as empty. Any other value must not contain stateRegex and must be
        // found in StateProvinceUtils.states; otherwise it is Invalid.
        return if(value.isNullOrEmpty()) {
            StateProvinceValidationState.IsEmpty(isRequired)
        } else {
            if(!value.contains(stateRegex) && StateProvinceUtils.states.contains(value)) {
                StateProvinceValidationState.IsState
            } else {
                StateProvinceValidationState.Invalid
            }
        }
    }

    fun validateZipCode(value: String?): ZipCodeValidationState {
        // Null is passed on as an empty string, together with whether ZIPCODE is required.
        return ZipCodeValidationState.fromZipCode(value ?: "", dataInputHelper.requiredFields().contains(FirstPartyDataInputField.ZIPCODE))
    }
}
