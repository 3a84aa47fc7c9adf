/*
 * Manages one FreeWheel pre-roll at a time. loadAd needs setAdConfig to have been called first.
 * Each load creates a new AdContext, which the pause, resume, cancel and volume calls then act on.
 * Listener callbacks tell the host whether the ad plays or content should start.
 */
package com.cylara.news.videoplayer.ads

import android.app.Activity
import android.widget.FrameLayout
import tv.freewheel.ad.AdContext
import tv.freewheel.ad.AdResponse

/**
 * The pre-roll over the player: requests the video's ads from the FreeWheel server of its config and reports the
 * pre-roll's state. A request answered without ads fails the pre-roll, so content starts.
 */
class AdPlayerView(activity: Activity) : FrameLayout(activity) {

    /**
     * This class calls only onAdResponse and onPreRollStateChanged; the other callbacks are for
     * the host.
     */
    interface AdListener {
        fun onVolumeChanged(mute: Boolean)
        fun onMuteToggled(isMuted: Boolean)
        fun onAdResponse(adResponse: AdResponse)
        fun onPreRollStateChanged(state: PreRollState)
        fun onFullScreenModeChanged(isFullScreen: Boolean)
    }

    private var adConfig: AdRequestParams? = null
    private var adContext: AdContext? = null
    private var response: AdResponse? = null
    private var listener: AdListener? = null
    private var isFullScreen = false
    /**
     * Kept here so a volume set before loading, or between loads, is applied to each new
     * AdContext.
     */
    private var adVolume = 1f

    fun setAdConfig(config: AdRequestParams) {
        adConfig = config
    }

    fun setFullScreen(fullScreen: Boolean) {
        isFullScreen = fullScreen
    }

    fun setListener(listener: AdListener?) {
        this.listener = listener
    }

    fun loadAd(url: String?) {
        val config = adConfig?.adsConfig
        // Without a URL or a config, FAILED is sent at once and no request is made, letting
        // content start.
        if (url == null || config == null) {
            listener?.onPreRollStateChanged(PreRollState.FAILED)
            return
        }
        // The previous context is replaced, not cancelled, here.
        val context = AdContext(config.serverUrl, config.networkId).also { adContext = it }
        context.volume = adVolume
        listener?.onPreRollStateChanged(PreRollState.REQUESTED)
        context.submitRequest(url) { adResponse ->
            response = adResponse
            listener?.onAdResponse(adResponse)
            // An answer with zero ads hides the view and reports FAILED; any ads mean PLAYING.
            if (adResponse.adCount == 0) {
                visibility = GONE
                listener?.onPreRollStateChanged(PreRollState.FAILED)
            } else {
                listener?.onPreRollStateChanged(PreRollState.PLAYING)
            }
        }
    }

    /**
     * Does nothing before the first load.
     */
    fun pauseAd() {
        adContext?.pause()
    }

    fun resumeAd() {
        adContext?.resume()
    }

    fun cancelAd(hide: Boolean) {
        adContext?.cancel()
        if (hide) visibility = GONE
    }

    /**
     * Stored even with no context yet, so the next loadAd uses it.
     */
    fun setAdVolume(volume: Float) {
        adVolume = volume
        adContext?.volume = volume
    }

    fun getAdVolume(): Float = adVolume

    /**
     * 0 until a response arrives.
     */
    fun getTotalDuration(): Long = response?.totalDuration ?: 0L
}
