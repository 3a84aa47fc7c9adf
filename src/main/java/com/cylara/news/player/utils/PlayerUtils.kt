package com.cylara.news.player.utils

import com.cylara.news.core.PreferenceStorage
import javax.inject.Inject
import javax.inject.Singleton

/** The user's video-player settings. */
@Singleton
class PlayerUtils @Inject constructor(private val preferenceStorage: PreferenceStorage) {
    fun isPlayerEnabled(): Boolean = preferenceStorage.isPlayerEnabled
}
