package com.cylara.news.ads

import com.cylara.news.ui.model.GoogleAd

/** Requests the ads of a list's ad items. */
class GoogleAdDownloader {
    fun downloadAd(ad: GoogleAd) = ad.adView.refreshAdIfReady()
}
