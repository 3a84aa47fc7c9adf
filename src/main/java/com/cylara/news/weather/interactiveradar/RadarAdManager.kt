/*
 * Keeps one ad view across loads and moves it into whichever container the caller passes. Load
 * failures are forwarded to a single callback. destroy detaches the view and the listener, and a
 * later loadAd then creates a fresh view.
 */
package com.cylara.news.weather.interactiveradar

import android.view.ViewGroup
import com.cylara.news.core.ui.view.NbcAdView
import com.cylara.news.news.ui.model.AdConfig
import javax.inject.Inject

/** The radar ad: one ad view in the container it is shown in, reporting a failed load to its listener. */
class RadarAdManager @Inject constructor() : NbcAdView.AdViewListener {
    private var adView: NbcAdView? = null
    private var onAdFailed: (() -> Unit)? = null

    fun setOnAdFailedListener(listener: () -> Unit) {
        onAdFailed = listener
    }

    /** Puts the ad in the container (moving it from another) and requests it with this slot's settings. */
    fun loadAd(container: ViewGroup, adConfig: AdConfig) {
        // The ad view is created, and this manager registered as its listener, only on first use
        // or after destroy.
        val view = adView ?: NbcAdView(container.context).also {
            it.addAdListener(this)
            adView = it
        }
        // This is an identity check. A view can have only one parent, so it is removed from the
        // old container before being added to the new one.
        if (view.parent !== container) {
            (view.parent as? ViewGroup)?.removeView(view)
            container.addView(view)
        }
        view.setAdConfig(adConfig)
        view.resetAdRequested()
        view.refreshAdIfReady()
    }

    fun destroy() {
        adView?.let {
            it.removeAdListener(this)
            (it.parent as? ViewGroup)?.removeView(it)
        }
        adView = null
    }

    /**
     * A successful load needs no action here.
     */
    override fun onAdLoaded(nbcAdView: NbcAdView) {}

    override fun onAdFailedToLoad(nbcAdView: NbcAdView) {
        onAdFailed?.invoke()
    }
}
