/*
 * Classifies one address line for a form. fromString picks a state, and validity comes from the
 * state's type, so only IsAddressField or an empty optional line counts as valid.
 */
package com.cylara.identity.validator

import kotlin.text.Regex

sealed class AddressFieldValidationState(hasError: Boolean) : ValidationState() {

    override val isValid: Boolean get() = this is IsAddressField

    companion object {
        fun fromString(
            line: String?,
            isRequired: Boolean,
        ): AddressFieldValidationState = when {
            line.isNullOrEmpty() -> IsEmpty(isRequired)
            // This is checked before blankness. A line fails if specialCharactersRegex matches it
            // or if it has any character outside letters, digits, whitespace and - : . , / #, so
            // an '@' gives ContainsSpecialCharacters.
            specialCharactersRegex.containsMatchIn(line) ||
                    line.matches(Regex("^[-:.,\\/#A-Za-z0-9\\s]*$")).not() -> ContainsSpecialCharacters
            line.isBlank() -> IsBlank
            else -> IsAddressField
        }
    }

    data object IsBlank : AddressFieldValidationState(true)

    class IsEmpty(isRequired: Boolean) : AddressFieldValidationState(isRequired) {
        // an empty field is only valid when it is not required
        override val isValid: Boolean = !isRequired

        override val isError: Boolean get() = false
    }

    data object IsAddressField : AddressFieldValidationState(false)

    data object ContainsSpecialCharacters : AddressFieldValidationState(true)
}
