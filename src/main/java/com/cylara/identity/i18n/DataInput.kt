/*
 * Holds the localized labels, option lists and month names used by data-entry forms, grouped with
 * nested string types such as password validations and gender options. Equality still comes from
 * the generated data-class equals over the constructor properties. hashCode and toString are
 * written by hand so that an email label, which is not a property, appears as the fixed text Email
 * in both. Every instance mixes in the same constant, so hash values stay consistent with equals.
 */
package com.cylara.identity.i18n

import kotlinx.datetime.format.MonthNames

/**
 * Adding a property here means adding it to hashCode and toString too, since both are written by
 * hand and would otherwise leave it out.
 */
data class DataInput(
    // labels
    val requiredLabel: StringWithA11y,

    val password: String,
    val showPassword: String,
    val hidePassword: String,

    val passwordValidations: PasswordValidations,

    val firstName: String,

    val lastName: String,

    val birthDate: String,

    val birthYear: String,

    val gender: String,

    val phoneNumber: String,

    val address: String,

    val address2: String,

    val city: String,

    val state: String,

    val zipCode: String,

    val genderOptions: DataInputGender,

    val stateOptions: List<String>,

    val bottomSheetPicker: BottomSheetPicker,

    // month names
    val monthNames: MonthNames,
) {
    // The "email" label is fixed to "Email" but still takes part in hashCode and toString
    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 before adding the next hash, so field order
        // changes the result and Int overflow simply wraps.
        var result = requiredLabel.hashCode()
        // Every instance adds the same constant, so it shifts all hashes alike without telling any
        // two objects apart; with requiredLabel hashing to h, result becomes 31 * h plus the hash
        // of Email.
        result = 31 * result + "Email".hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + showPassword.hashCode()
        result = 31 * result + hidePassword.hashCode()
        result = 31 * result + passwordValidations.hashCode()
        result = 31 * result + firstName.hashCode()
        result = 31 * result + lastName.hashCode()
        result = 31 * result + birthDate.hashCode()
        result = 31 * result + birthYear.hashCode()
        result = 31 * result + gender.hashCode()
        result = 31 * result + phoneNumber.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + address2.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + zipCode.hashCode()
        result = 31 * result + genderOptions.hashCode()
        result = 31 * result + stateOptions.hashCode()
        result = 31 * result + bottomSheetPicker.hashCode()
        result = 31 * result + monthNames.hashCode()
        return result
    }

    /**
     * Prints email=Email as if it were a field, matching the constant mixed into hashCode.
     */
    override fun toString(): String =
        "DataInput(requiredLabel=$requiredLabel, email=Email, password=$password, showPassword=$showPassword" +
            ", hidePassword=$hidePassword, passwordValidations=$passwordValidations, firstName=$firstName" +
            ", lastName=$lastName, birthDate=$birthDate, birthYear=$birthYear, gender=$gender" +
            ", phoneNumber=$phoneNumber, address=$address, address2=$address2, city=$city, state=$state" +
            ", zipCode=$zipCode, genderOptions=$genderOptions, stateOptions=$stateOptions" +
            ", bottomSheetPicker=$bottomSheetPicker, monthNames=$monthNames)"
}
