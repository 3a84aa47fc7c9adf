/*
 * Cleanup for PlayerView's disposable effect: on disposal it pauses the fragment's playback and
 * removes the lifecycle observer from the owner.
 */
package com.cylara.news.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import com.cylara.news.videoplayer.PlayerFragment

internal class PlayerViewDisposable(
    private val playerFragment: PlayerFragment,
    private val lifecycleOwner: LifecycleOwner,
    private val playerViewObserver: PlayerViewObserver
) : DisposableEffectResult {
    override fun dispose() {
        playerFragment.pausePlayback()
        lifecycleOwner.lifecycle.removeObserver(playerViewObserver)
    }
}
