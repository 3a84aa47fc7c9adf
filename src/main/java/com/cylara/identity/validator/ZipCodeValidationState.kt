/*
 * Sorts a zip code string into one of five outcomes. fromZipCode checks the characters against
 * validCharacters before anything else, then checks for emptiness and for a length of exactly
 * five. Only IsZipCode reports valid, except IsEmpty, which depends on whether the field is
 * required.
 */
package com.cylara.identity.validator

sealed class ZipCodeValidationState(required: Boolean) : ValidationState() {

    override val isValid get() = this is IsZipCode

    companion object {
        fun fromZipCode(
            string: String,
            required: Boolean
        ): ZipCodeValidationState {
            // An empty string has no characters to reject, so it passes here and reaches the
            // IsEmpty branch below.
            if (string.toCharArray().any { it !in validCharacters })
                return ContainsAlphanumericCharacters.instance

            return when {
                string.isEmpty() -> IsEmpty(required)
                // For example, "1234" gives UnderFiveCharacters, "123456" gives
                // OverFiveCharacters, and five valid characters give IsZipCode.
                string.length < 5 -> UnderFiveCharacters.instance
                string.length > 5 -> OverFiveCharacters.instance
                else -> IsZipCode.instance
            }
        }
    }

    class IsZipCode(required: Boolean) : ZipCodeValidationState(required) {
        companion object {
            val instance = IsZipCode(false)
        }
    }

    /**
     * Created per call because its validity comes from required: an empty optional field counts as
     * valid.
     */
    class IsEmpty(required: Boolean) : ZipCodeValidationState(required) {
        val valid = !required
        override val isValid get() = valid
        override val isError get() = false
    }

    class UnderFiveCharacters(required: Boolean) : ZipCodeValidationState(required) {
        /**
         * Too-short input is invalid but not flagged as an error.
         */
        override val isError get() = false

        companion object {
            val instance = UnderFiveCharacters(true)
        }

    }

    class OverFiveCharacters(required: Boolean) : ZipCodeValidationState(required) {
        companion object {
            val instance = OverFiveCharacters(true)
        }
    }

    class ContainsAlphanumericCharacters(required: Boolean) : ZipCodeValidationState(required) {
        companion object {
            val instance = ContainsAlphanumericCharacters(true)
        }
    }

}
