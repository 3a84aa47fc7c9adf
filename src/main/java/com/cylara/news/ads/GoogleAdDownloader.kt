/*
 * Tracks which ad items have been requested, using each ad's isLoaded flag and a list. load skips
 * ads that are already flagged; cancelAll clears the flags so the next load asks again; and
 * onDestroy of the observed lifecycle runs cancelAll.
 */
package com.cylara.news.ads

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cylara.news.ui.model.GoogleAd

/** Requests the ads of a list's ad items; the requests of a view that went away are dropped. */
class GoogleAdDownloader : DefaultLifecycleObserver {
    private val requested = mutableListOf<GoogleAd>()

    fun downloadAd(ad: GoogleAd) = ad.adView.refreshAdIfReady()

    /** Requests the ads not requested with their current targeting. */
    fun load(ads: List<GoogleAd>) = ads.filterNot { it.status.isLoaded }.forEach {
        // The ad is flagged before the request is made, so loading the same list a second time
        // does not request it again.
        it.status.isLoaded = true
        requested += it
        downloadAd(it)
    }

    /** Drops the requests made so far, so those ads are requested again. */
    fun cancelAll() {
        requested.forEach { it.status.isLoaded = false }
        requested.clear()
    }

    override fun onDestroy(owner: LifecycleOwner) = cancelAll()
}
