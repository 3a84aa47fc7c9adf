/*
 * Composable that hosts a PlayerFragment in a 16:9 FragmentContainerView. A remembered state holds
 * the attached fragment: update attaches it once and sets the state, and onRelease removes it and
 * clears the state. A lifecycle observer pauses playback on pause and clears the state on destroy;
 * the disposable effect registers it and unregisters it on disposal.
 */
package com.cylara.news.player

import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.cylara.news.videoplayer.PlayerFragment

@Composable
fun PlayerView(
    supportFragmentManager: FragmentManager,
    lifecycleOwner: LifecycleOwner,
    playerFragment: PlayerFragment,
    tag: String,
) {
    val playerFragmentState = remember {
        mutableStateOf<PlayerFragment?>(null)
    }

    // Keyed on Unit, so the observer is added once when the composable enters composition, not on
    // each recomposition.
    DisposableEffect(Unit) {
        val observer = PlayerViewObserver(playerFragmentState)
        lifecycleOwner.lifecycle.addObserver(observer)
        PlayerViewDisposable(playerFragment, lifecycleOwner, observer)
    }

    Box(
        modifier = Modifier.aspectRatio(16f / 9f),
    ) {
        // The container gets a generated id because the fragment transaction targets it by that
        // id.
        AndroidView(
            factory = { context ->
                FragmentContainerView(context).apply { id = View.generateViewId() }
            },
            modifier = Modifier.fillMaxSize(),
            onRelease = {
                playerFragmentState.value?.let { fragment ->
                    supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                }
                playerFragmentState.value = null
            },
            update = { view ->
                // Attach the player fragment to the container only once
                if (playerFragmentState.value == null) {
                    // commitNow runs synchronously, so the fragment is in place before the state
                    // is set; allowing state loss lets it commit after the host saved state.
                    supportFragmentManager.beginTransaction()
                        .replace(view.id, playerFragment, tag)
                        .commitNowAllowingStateLoss()
                    playerFragmentState.value = playerFragment
                }
            }
        )
    }
}
