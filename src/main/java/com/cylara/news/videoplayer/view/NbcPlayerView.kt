/*
 * Extends Media3's PlayerView with the app's button row and simple playback calls. The host wires
 * its listeners through the setControllerOn methods, which pass them to the button row or to
 * PlayerView's fullscreen button. Volume and picture-in-picture changes also update the buttons'
 * mute state and visibility.
 */
package com.cylara.news.videoplayer.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView
import com.cylara.news.videoplayer.view.NbcPlayerControlView.ComponentClickListener
import com.cylara.news.videoplayer.view.NbcPlayerControlView.FullScreenModeChangedListener
import com.cylara.news.videoplayer.view.NbcPlayerControlView.PipModeChangedListener
import com.cylara.news.videoplayer.view.NbcPlayerControlView.ShareButtonClickListener

/** Media3's player view with the app's control buttons (NbcPlayerControlView) and its playback calls. */
@UnstableApi
class NbcPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PlayerView(context, attrs) {
    /**
     * Added only when the layout has an overlay frame; otherwise the buttons aren't shown.
     */
    private val controls = NbcPlayerControlView(context).also {
        overlayFrameLayout?.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * 0 with no player attached.
     */
    val currentPosition: Long get() = player?.currentPosition ?: 0L
    /**
     * Null with no player attached.
     */
    val duration: Long? get() = player?.duration

    /**
     * The boolean passed on is the new fullscreen state PlayerView reports.
     */
    fun setControllerOnFullScreenModeChangedListener(listener: FullScreenModeChangedListener) =
        setFullscreenButtonClickListener { listener.onFullScreenModeChanged(it) }

    fun setControllerOnPipModeChangedListener(listener: PipModeChangedListener) {
        controls.pipModeChangedListener = listener
    }

    fun setControllerOnShareButtonClickListener(listener: ShareButtonClickListener) {
        controls.shareButtonClickListener = listener
    }

    fun setControllerOnComponentClickListener(listener: ComponentClickListener) {
        controls.componentClickListener = listener
    }

    /** Without autoplay the controls stay up, so the play button is at hand. */
    fun setAutoPlayEnabled(enabled: Boolean) {
        // Without autoplay, a touch no longer hides the controller, and the controller is shown
        // right away.
        controllerHideOnTouch = enabled
        if (!enabled) showController()
    }

    fun pause() {
        player?.pause()
    }

    /**
     * suspend and resume forward PlayerView's onPause/onResume and leave the player as it is;
     * pause() stops playback.
     */
    fun suspend() = onPause()

    fun resume() = onResume()

    /**
     * Only the button's shown state changes; the host handles the layout.
     */
    fun setFullScreen(fullScreen: Boolean) = setFullscreenButtonState(fullScreen)

    fun setPlayerVolume(volume: Float) {
        player?.volume = volume
        // Exactly 0 counts as muted; any other volume unmutes.
        controls.isMuted = volume == 0f
    }

    fun setPipMode(pipMode: Boolean) {
        // In picture-in-picture, both Media3's controller and the app's buttons are hidden, and
        // both return after.
        useController = !pipMode
        controls.visibility = if (pipMode) GONE else VISIBLE
    }
}
