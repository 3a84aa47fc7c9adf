/*
 * A validator checks a password, optionally against the email, and reports a state; each Condition
 * pairs one rule type with whether it holds.
 */
package com.cylara.identity.validator

interface PasswordValidator {
    fun validatePassword(password: String, email: String?): PasswordValidationState
}

/** One password rule and whether the password meets it. */
data class Condition(val type: ConditionType, val isMet: Boolean)

enum class ConditionType {
    MUST_CONTAIN_AT_LEAST_TEN_CHARS,
    MUST_CONTAIN_LETTER,
    MUST_CONTAIN_NUMBER,
    CANNOT_CONTAIN_FORBIDDEN_CHAR,
    CANNOT_CONTAIN_PASSWORD,
    CANNOT_EXCEED_MAX_LENGTH,
    CANNOT_CONTAIN_EMAIL,
    CANNOT_BE_EMPTY,
}
