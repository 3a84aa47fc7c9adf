/*
 * Classifies a name field. fromString tests the cases in order and the first match wins, so only
 * IsName or an empty optional name is valid.
 */
package com.cylara.identity.validator

sealed class NameValidationState(hasError: Boolean) : ValidationState() {

    override val isValid: Boolean get() = this is IsName

    companion object {
        fun fromString(
            name: String,
            isRequired: Boolean,
        ): NameValidationState = when {
            name.isEmpty() -> IsEmpty(isRequired)
            name.isBlank() -> IsBlank
            // Length is checked before characters, so a 60-character name that also has special
            // characters reports ExceededLength.
            name.length > 50 -> ExceededLength
            specialCharactersRegex.containsMatchIn(name) -> ContainsSpecialCharacters
            else -> IsName
        }
    }

    object IsName : NameValidationState(false)

    class IsEmpty(isRequired: Boolean) : NameValidationState(isRequired) {
        // an empty field is only valid when it is not required
        override val isValid: Boolean = !isRequired

        override val isError: Boolean get() = false
    }

    object IsBlank : NameValidationState(true)

    object ExceededLength : NameValidationState(true)

    object ContainsSpecialCharacters : NameValidationState(true)
}
