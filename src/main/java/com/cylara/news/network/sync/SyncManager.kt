/*
 * Holds one app-wide flag in a singleton. It starts off, and only enable and disable change it.
 */
package com.cylara.news.network.sync

import javax.inject.Inject
import javax.inject.Singleton

/** Bookmark sync with the signed-in account: on while signed in, off otherwise. */
@Singleton
class SyncManager @Inject constructor() {
    var isEnabled = false
        private set

    fun enable() {
        isEnabled = true
    }

    fun disable() {
        isEnabled = false
    }
}
