package com.cylara.identity.validator

internal object LoginPasswordValidator : PasswordValidator {
    /**
     * email is ignored. Any non-empty password, even spaces only, is valid.
     */
    override fun validatePassword(password: String, email: String?): PasswordValidationState {
        // Much less strict than the registration rules: the password only must not be empty

        return PasswordValidationState(
            password,
            listOf(
                Condition(ConditionType.CANNOT_BE_EMPTY, password.isNotEmpty())
            )
        )
    }
}
