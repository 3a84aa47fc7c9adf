/*
 * Holds a checked password with its rule results. It is valid only when every condition is met,
 * and it never reports an error.
 */
package com.cylara.identity.validator

@ConsistentCopyVisibility
data class PasswordValidationState internal constructor(
    val password: String,
    val conditions: List<Condition>,
) : ValidationState() {

    override val isValid: Boolean get() = conditions.all { it.isMet }

    override val isError: Boolean get() = false
}
