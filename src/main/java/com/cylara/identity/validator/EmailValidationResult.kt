/*
 * Outcome of an email check: valid, invalid with an optional status name, or error.
 */
package com.cylara.identity.validator

sealed class EmailValidationResult {

    data object Valid : EmailValidationResult()

    data class Invalid(val status: String?) : EmailValidationResult()

    data object Error : EmailValidationResult()
}
