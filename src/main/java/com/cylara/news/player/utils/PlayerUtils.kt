/*
 * Mute lives only in this singleton's memory and resets with a new process. The player switch and
 * autoplay are read from preferences on each call.
 */
package com.cylara.news.player.utils

import com.cylara.news.core.PreferenceStorage
import javax.inject.Inject
import javax.inject.Singleton

/** The app-wide player settings: the player switch, mute (for the session) and whether videos start by themselves. */
@Singleton
class PlayerUtils @Inject constructor(private val preferenceStorage: PreferenceStorage) {
    var isMuted: Boolean = false
        private set

    val volume: Float get() = if (isMuted) 0f else 1f

    fun isPlayerEnabled(): Boolean = preferenceStorage.isPlayerEnabled

    fun setMuted(muted: Boolean) {
        isMuted = muted
    }

    /**
     * Any non-zero autoplay value counts as on; only 0 means off.
     */
    fun shouldAutoPlay(): Boolean = preferenceStorage.getAutoPlay() != 0

    /** Whether the next video starts by itself when one ends: as videos start by themselves. */
    fun isContinuousPlayEnabled(): Boolean = shouldAutoPlay()
}
