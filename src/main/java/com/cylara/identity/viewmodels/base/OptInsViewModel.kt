/*
 * Exposes the opt-ins a page shows, keyed by opt-in key.
 */
package com.cylara.identity.viewmodels.base

interface OptInsViewModel {
    /** The opt-ins shown, by key, or null when there are none. */
    fun optIns(): Map<String, *>?
}
