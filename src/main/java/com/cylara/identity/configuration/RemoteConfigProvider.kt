/*
 * Exposes the remote configuration as one flat string-to-string map that is read on demand.
 */
package com.cylara.identity.configuration

/** The remote configuration's values, by key. */
interface RemoteConfigProvider {
    fun values(): Map<String, String>
}
