/*
 * Turns the Google advertising id lookup into plain values, with a fallback that assumes limited
 * tracking.
 */
package com.cylara.news.videoplayer.ads

import com.google.android.gms.ads.identifier.AdvertisingIdClient

/** The device's advertising id and whether ad tracking is limited; empty and limited when unavailable. */
data class AdvertisingInfo(val advertisingId: String, val isLimitAdTracking: Boolean) {
    companion object {
        /**
         * A null id becomes empty.
         */
        fun fromAdvertisingIdInfo(info: AdvertisingIdClient.Info) =
            AdvertisingInfo(info.id.orEmpty(), info.isLimitAdTrackingEnabled)

        fun unavailable() = AdvertisingInfo("", true)
    }
}
