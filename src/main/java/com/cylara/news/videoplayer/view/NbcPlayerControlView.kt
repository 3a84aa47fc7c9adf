/*
 * A row of image buttons laid over the player, pinned top-right. It forwards mute, share and
 * picture-in-picture taps to listeners, which NbcPlayerView sets. Mute state is kept here, so the
 * button toggles from what was last set.
 */
package com.cylara.news.videoplayer.view

import android.content.Context
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout

/** The app's buttons over the player's controls: mute, share and picture-in-picture. */
class NbcPlayerControlView(context: Context) : LinearLayout(context) {

    /**
     * Of these callbacks, the buttons here call only onMuteToggled.
     */
    interface ComponentClickListener {
        fun onVolumeChanged(mute: Boolean)
        fun onPlayPauseClicked(isPlaying: Boolean)
        fun onMenuClicked()
        fun onMuteToggled(isMuted: Boolean)
        fun onCaptionClicked()
    }

    interface FullScreenModeChangedListener {
        fun onFullScreenModeChanged(isFullScreen: Boolean)
    }

    interface PipModeChangedListener {
        fun onPipModeChanged(pipOn: Boolean)
    }

    interface ShareButtonClickListener {
        fun onShareClicked()
    }

    var componentClickListener: ComponentClickListener? = null
    var pipModeChangedListener: PipModeChangedListener? = null
    var shareButtonClickListener: ShareButtonClickListener? = null
    /**
     * Also set by NbcPlayerView.setPlayerVolume, so a tap toggles from the player's real volume.
     */
    var isMuted = false

    init {
        // Keeps the buttons in the top-right corner.
        gravity = Gravity.END or Gravity.TOP
        addButton(android.R.drawable.ic_lock_silent_mode, "Mute") {
            // Flipped before notifying, so the listener gets the new state, e.g. false becomes
            // true on the first tap.
            isMuted = !isMuted
            componentClickListener?.onMuteToggled(isMuted)
        }
        addButton(android.R.drawable.ic_menu_share, "Share") { shareButtonClickListener?.onShareClicked() }
        // Always asks to enter picture-in-picture; leaving it is not sent from here.
        addButton(android.R.drawable.ic_menu_crop, "Picture in picture") { pipModeChangedListener?.onPipModeChanged(true) }
    }

    private fun addButton(icon: Int, description: String, onClick: () -> Unit) {
        addView(ImageButton(context).apply {
            setImageResource(icon)
            contentDescription = description
            // Transparent, so only the icon shows over the video.
            setBackgroundColor(0)
            setOnClickListener { onClick() }
        })
    }
}
