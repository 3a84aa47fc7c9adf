/*
 * Parses the major and minor numbers of a dotted version string.
 */
package com.cylara.identity.helpers

/**
 * Only the first two dot parts count: "1.2.3" gives (1, 2). A missing dot or non-numeric part
 * gives null.
 */
internal fun parseVersionPair(version: String): Pair<Int, Int>? {
    return try {
        // With no dot there is only one part, so the destructuring throws and the catch returns
        // null; "10.4" gives (10, 4).
        val (major, minor) = version.split(".")
        Pair(major.toInt(), minor.toInt())
    } catch (e: Exception) {
        return null
    }
}
