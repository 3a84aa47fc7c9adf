/*
 * Applies the registration password rules. The three conditions are always listed with their pass
 * or fail result, and each of the four further rules adds a failed condition only when the
 * password breaks it. The resulting state is valid only when every listed condition is met.
 */
package com.cylara.identity.validator

internal object DefaultPasswordValidator : PasswordValidator {

    override fun validatePassword(password: String, email: String?): PasswordValidationState {
        // Example: 'abc123' has a letter and a digit but only 6 characters after trimming, so the
        // list holds one unmet condition and the state is invalid.
        val conditions = mutableListOf(
            // must contain at least 10 characters
            Condition(
                ConditionType.MUST_CONTAIN_AT_LEAST_TEN_CHARS,
                password.trim().length >= 10,
            ),
            // must contain at least one letter
            Condition(
                ConditionType.MUST_CONTAIN_LETTER,
                password.any {
                    it in 'a'..'z' || it in 'A' .. 'Z'
                },
            ),
            // must contain at least one number
            Condition(
                ConditionType.MUST_CONTAIN_NUMBER,
                password.any { it in '0'..'9' },
            ),
        )

        // must not contain forbidden chars
        if (password.any {
                it == '<' ||
                        it == '>' ||
                        it == '&' ||
                        it == ' ' }
        )
            conditions.add(Condition(ConditionType.CANNOT_CONTAIN_FORBIDDEN_CHAR, false))

        // must not contain "password"
        if (password.lowercase().contains("password"))
            conditions.add(Condition(ConditionType.CANNOT_CONTAIN_PASSWORD, false))

        // must not exceed 50 characters
        if (password.trim().length > 50)
            conditions.add(Condition(ConditionType.CANNOT_EXCEED_MAX_LENGTH, false))

        if (!email.isNullOrBlank() && email.contains('@'))
            if (password.lowercase().contains(email.lowercase())) {
                conditions.add(Condition(ConditionType.CANNOT_CONTAIN_EMAIL, false))
            }

        return PasswordValidationState(
            password = password,
            conditions = conditions,
        )
    }
}
