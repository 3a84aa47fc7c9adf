package com.cylara.identity.deeplink

import io.ktor.http.parseUrl

/**
 * Entry point for deeplink parsing.
 *
 * Parses a raw URL string into a [Deeplink] model.
 *
 * - Rejects URLs that do not contain `idm_dl`
 * - Selects the appropriate matcher based on payload structure
 * - Unknown or unmatched deeplinks resolve to [Deeplink.None]
 */
object DeeplinkParser {

    /**
     * Ordered list of supported deeplink matchers.
     *
     * To support a new deeplink:
     * - Create a new [DeeplinkMatcher]
     * - Add it to the list below
     */
    private val matchers: List<DeeplinkMatcher> = listOf(
        Deeplink.CreateNewPassword.matcher
    )

    /**
     * Attempts to parse a deeplink from the provided URL string.
     *
     * Parsing flow:
     * 1. If the URL is null → [Deeplink.None]
     * 2. If `idm_dl` is missing → [Deeplink.None]
     * 3. Iterate through registered matchers:
     *    - First matcher that claims the payload wins
     * 4. If no matcher matches → [Deeplink.None]
     *
     * @param url The full deeplink URL string.
     * @return A [Deeplink] instance. Never null.
     */
    fun parse(url: String?): Deeplink {
        if (url == null) return Deeplink.None
        val ktorUrl = parseUrl(url) ?: return Deeplink.None

        // Guard: must contain idm_dl, otherwise do nothing
        if (!ktorUrl.parameters.contains("idm_dl")) return Deeplink.None

        // Matchers are tried in list order, and only the first one whose matches() returns true
        // gets to parse. A broader matcher placed earlier would shadow the ones after it, so order
        // the list from most to least specific.
        return matchers
            .firstOrNull { matcher -> matcher.matches(ktorUrl) }
            ?.parse(ktorUrl)
            ?: Deeplink.None
    }
}
