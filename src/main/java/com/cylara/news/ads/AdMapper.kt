/*
 * Creates a new ad view for each configuration, sets the configuration on it, and wraps it as a
 * GoogleAd list item.
 */
package com.cylara.news.ads

import android.content.Context
import com.cylara.news.core.ui.view.NbcAdView
import com.cylara.news.news.ui.model.AdConfig
import com.cylara.news.ui.model.GoogleAd

/** Turns an ad slot's configuration into the ad item a list shows. */
object AdMapper {
    fun fromAdConfig(context: Context, adConfig: AdConfig): GoogleAd = GoogleAd(NbcAdView(context).apply { setAdConfig(adConfig) })
}
