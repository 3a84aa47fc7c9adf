/*
 * Links the host lifecycle to the hosted fragment: an owner pause pauses the attached fragment, if
 * any, and destroy clears the state, dropping the fragment reference.
 */
package com.cylara.news.player

import androidx.compose.runtime.MutableState
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cylara.news.videoplayer.PlayerFragment

/**
 * [DefaultLifecycleObserver] for [playerFragmentState]
 */
internal class PlayerViewObserver(
    private val playerFragmentState: MutableState<PlayerFragment?>,
) : DefaultLifecycleObserver {

    override fun onPause(owner: LifecycleOwner) {
        playerFragmentState.value?.pausePlayback()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        playerFragmentState.value = null
    }
}
