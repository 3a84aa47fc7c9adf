/*
 * A process-wide set of opt-in keys to skip; it is empty until the host app replaces it.
 */
package com.cylara.identity.config

object OptInsConfig {
    /** Opt-in keys the host app does not want sent. */
    var ignoredOptIns: Collection<String> = emptySet()
}
