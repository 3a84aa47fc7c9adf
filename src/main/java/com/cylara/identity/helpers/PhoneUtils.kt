/*
 * Converts phone digits to the (XXX) XXX-XXXX shape and back again. formatPhone rewrites each
 * formatPattern match, and stripPhone removes the parentheses, whitespace and hyphens that
 * formatting adds.
 */
package com.cylara.identity.helpers

val formatPattern = Regex("(\\d{3})(\\d{1,3})?(\\d{1,4})?")

val stripPattern = Regex("\\(|\\)|\\s|-")

fun formatPhone(number: String): String {
    // Input over ten characters comes back unchanged, so an already formatted (555) 123-4567 is
    // left alone. Shorter input is rewritten match by match; for example, 55512 gives (555) 12.
    return if (number.length > 10) {
        number
    } else {
        formatPattern.replace(number) {
            buildString {
                it.groupValues.forEachIndexed { index, value ->
                    if (value.isNotBlank()) {
                        when (index) {
                            1 -> {
                                append("($value)")
                            }
                            2 -> {
                                append(" $value")
                            }
                            3 -> {
                                append("-$value")
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }
}

fun stripPhone(number: CharSequence): String {
    return stripPattern.replace(number, "")
}
