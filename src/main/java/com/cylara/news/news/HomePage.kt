/*
 * Maps a stored home-page string to a constant; matching ignores case, and null, empty or unknown
 * strings fall back to NEWS (for example, "Scores" gives SCORES, "sports" gives NEWS).
 */
package com.cylara.news.news

enum class HomePage(val value: String) {
    NEWS("news"),
    WEATHER("weather"),
    SCORES("scores"),
    VIDEO("video"),

    FAST_CHANNEL("fast channel");

    companion object {
        fun fromValue(value: String?): HomePage =
            if (value.isNullOrEmpty()) {
                NEWS
            } else {
                values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: NEWS
            }
    }
}
