/*
 * Turns a media3 PlaybackException into the player's error message. It uses the generic error
 * string unless the cause is a decoder initialization failure, in which case a decoder-specific
 * string is chosen.
 */
package com.cylara.news.player

import android.util.Pair

import androidx.media3.common.ErrorMessageProvider
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer.DecoderInitializationException
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil.DecoderQueryException

import com.nbcuni.nbcots.nbcdfw.android.R
import com.cylara.news.videoplayer.PlayerFragment

class PlayerErrorMessageProvider(
    private val playerFragment: PlayerFragment,
) : ErrorMessageProvider<PlaybackException> {

    override fun getErrorMessage(e: PlaybackException): Pair<Int, String> {
        var errorString: String = playerFragment.getString(R.string.error_generic)

        if (e.cause is DecoderInitializationException) {
            // Special case for decoder initialization failures.
            val decoderInitializationException = e.cause as DecoderInitializationException
            // The checks run in order: a known codec name comes first, then a decoder query
            // failure, then a missing secure decoder, and otherwise no decoder for the MIME type.
            // For example, no codec info with secureDecoderRequired set yields
            // error_no_secure_decoder with the MIME type.
            errorString = if (null != decoderInitializationException.codecInfo) {
                playerFragment.getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo?.name)
            } else if (null != decoderInitializationException.cause && decoderInitializationException.cause is DecoderQueryException) {
                playerFragment.getString(R.string.error_querying_decoders)
            } else if (decoderInitializationException.secureDecoderRequired) {
                playerFragment.getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType)
            } else {
                playerFragment.getString(R.string.error_no_decoder, decoderInitializationException.mimeType)
            }
        }
        // The first element of the pair is always 0; only the string varies.
        return Pair.create(0, errorString)
    }
}
