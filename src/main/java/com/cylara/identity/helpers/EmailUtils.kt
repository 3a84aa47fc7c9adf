/*
 * Checks email syntax with a regex and masks addresses for display, keeping only the first and
 * last characters.
 */
package com.cylara.identity.helpers

val emailRegex =
    Regex("""^\s*(([^<>()\[\]\\.,;:\s@"]+(\.[^<>()\[\]\\.,;:\s@"]+)*)|(".+"))@((\[[0-9]{1,3}\.[0-9]{1,3}\.[0-9]{1,3}\.[0-9]{1,3}\])|(([a-zA-Z0-9\-]+\.)+[a-zA-Z]{2,}))\s*$""")

fun maskEmail(value: String): String {
    if(value.indexOf("@") < 0) return value
    val parts = value.split("@")
    if(parts[0].isNotBlank() && parts[1].isNotBlank()) {
        val domainParts = parts[1].split(".")
        val maskedDomains = domainParts.mapIndexed { index: Int, s ->
            if(index == 0) {
                s.first().toString() + "****" + s.last().toString()
            } else {
                s
            }
        }
        val maskedFirst = parts[0].first().toString() + "****" + parts[0].last().toString()
        return maskedFirst + "@" + maskedDomains.joinToString(".")
    }
    // An address whose local part or domain is blank comes back unmasked.
    return value
}
