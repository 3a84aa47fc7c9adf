package com.cylara.identity.helpers

/**
 * Only the first two dot parts count: "1.2.3" gives (1, 2). A missing dot or non-numeric part
 * gives null.
 */
internal fun parseVersionPair(s: String): Pair<Int, Int>? {
    return try {
        val (o, p) = s.split(".")
        Pair(o.toInt(), p.toInt())
    } catch (e: Exception) {
        return null
    }
}
