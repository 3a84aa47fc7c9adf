/*
 * Checks only for presence. Null or empty content gives IsEmpty, which is valid only when the
 * field is optional, and anything else, even whitespace alone, is IsNotEmpty.
 */
package com.cylara.identity.validator

sealed class SimpleContentValidationState(hasError: Boolean) : ValidationState() {

    override val isValid: Boolean get() = this is IsNotEmpty

    companion object {
        fun fromString(
            content: String?,
            isRequired: Boolean,
        ): SimpleContentValidationState = when {
            content.isNullOrEmpty() -> IsEmpty(isRequired)
            else -> IsNotEmpty
        }
    }

    object IsNotEmpty : SimpleContentValidationState(false)

    class IsEmpty(isRequired: Boolean) : SimpleContentValidationState(isRequired) {
        // an empty field is only valid when it is not required
        override val isValid: Boolean = !isRequired

        /**
         * Empty content never shows an error state, whether the field is required or not.
         */
        override val isError: Boolean get() = false
    }
}
