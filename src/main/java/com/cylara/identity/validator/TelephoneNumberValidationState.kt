/*
 * Sorts a raw phone string into one of five outcomes after stripPhone cleans it. fromPhoneNumber
 * checks for emptiness first, then checks the characters against validCharacters, then checks for
 * a length of exactly ten. Only IsValid reports valid, except IsEmpty, which is valid when the
 * field is not required.
 */
package com.cylara.identity.validator

import com.cylara.identity.helpers.stripPhone

sealed class TelephoneNumberValidationState(required: Boolean) : ValidationState() {

    override val isValid get() = this is IsValid

    companion object {

        fun fromPhoneNumber(
            string: String?,
            required: Boolean
        ): TelephoneNumberValidationState {
            // A null input becomes an empty string, so it yields IsEmpty instead of failing.
            val phone = stripPhone(string ?: "")
            if (phone.isEmpty()) return IsEmpty(required)

            val containsInvalidCharacters = phone.toCharArray().any {
                it !in validCharacters
            }
            // The character check comes before the length check, so a short string with a bad
            // character reports ContainsInvalidCharacters, not UnderTenCharacters.
            if (containsInvalidCharacters) return ContainsInvalidCharacters.instance

            return when {
                // For example, a stripped 9-character phone gives UnderTenCharacters, an
                // 11-character one gives OverTenCharacters, and exactly 10 gives IsValid.
                phone.length < 10 -> UnderTenCharacters.instance
                phone.length > 10 -> OverTenCharacters.instance
                else -> IsValid.instance
            }
        }

    }

    /**
     * The shared instance's constructor flag does not affect isValid, which checks only the
     * subtype.
     */
    class IsValid(required: Boolean) : TelephoneNumberValidationState(required) {

        companion object {
            val instance = IsValid(false)
        }

    }


    /**
     * Built on every call because its validity depends on required: required true makes an empty
     * phone invalid.
     */
    class IsEmpty(required: Boolean) : TelephoneNumberValidationState(required) {

        val valid = !required

        override val isValid get() = valid

        override val isError get() = false

    }


    class UnderTenCharacters(required: Boolean) : TelephoneNumberValidationState(required) {

        /**
         * Too-short input is reported as invalid but not as an error.
         */
        override val isError get() = false

        companion object {
            val instance = UnderTenCharacters(true)
        }

    }


    class OverTenCharacters(required: Boolean) : TelephoneNumberValidationState(required) {

        companion object {
            val instance = OverTenCharacters(true)
        }

    }


    class ContainsInvalidCharacters(required: Boolean) : TelephoneNumberValidationState(required) {

        companion object {
            val instance = ContainsInvalidCharacters(true)
        }

    }

}
