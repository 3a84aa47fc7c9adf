/*
 * Function object whose behaviour depends on kind. With kind 0 it shows an unavailable-stream
 * error when loaded SMIL content has no media URL; any other kind stores the value as the
 * fragment's location.
 */
package com.cylara.news.player

import android.view.View

import com.cylara.news.model.room.Location
import com.cylara.news.shared.databinding.FragmentPlayerBinding
import com.cylara.news.videoplayer.smil.SmilContent
import com.nbcuni.nbcots.nbcdfw.android.R

class PlayerCallback(
    private val playerFragment: PlayerFragment,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        if (0 == kind) {
            // A null value passes this cast, but a non-null value of another type throws
            // ClassCastException.
            val content = value as SmilContent?
            if (!playerFragment.viewModel.isLoading && null != content) {
                val url = content.mediaReference?.url

                // The error is shown only when loading has finished, content is non-null and its
                // URL is null or empty.
                if (url.isNullOrEmpty()) {
                    val binding: FragmentPlayerBinding = playerFragment.binding
                    binding.playerContent.visibility = View.GONE
                    binding.errorText.text = playerFragment.getString(R.string.live_stream_not_available)
                    playerFragment.analyticsManager.track("0000-" + binding.errorText.text)
                }
            }
        } else {
            val location = value as Location?
            playerFragment.location = location
        }
    }
}
