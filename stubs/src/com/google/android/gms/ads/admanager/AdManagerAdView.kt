// Stand-in for Google's Ad Manager banner view, whose API artifact no registry serves: it shows nothing and answers
// every request with "no fill" (code 3), as an ad service with no inventory would.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError

class AdManagerAdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSizes: List<AdSize> = emptyList()
        private set
    var lastRequest: AdManagerAdRequest? = null
        private set
    private var listener: AdListener? = null

    fun setAdListener(adListener: AdListener?) {
        listener = adListener
    }

    fun setAdSizes(vararg sizes: AdSize) {
        adSizes = sizes.toList()
    }

    fun loadAd(request: AdManagerAdRequest) {
        lastRequest = request
        // The failure goes through View.post, so it waits until the view is attached; the real
        // view reports load results even when it is not attached.
        post { listener?.onAdFailedToLoad(LoadAdError(3, "No fill")) }
    }

    fun pause() {}

    fun resume() {}

    fun destroy() {
        listener = null
    }
}

class AdManagerAdRequest private constructor(val customTargeting: Bundle, val contentUrl: String?,
                                             val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val targeting = Bundle()
        private var contentUrl: String? = null
        private val extras = mutableMapOf<Class<*>, Bundle>()

        fun addCustomTargeting(key: String, value: String) = apply { targeting.putString(key, value) }

        fun addCustomTargeting(key: String, values: List<String>) =
            apply { targeting.putString(key, values.joinToString(",")) }

        fun setContentUrl(url: String) = apply { contentUrl = url }

        fun addNetworkExtrasBundle(adapter: Class<*>, bundle: Bundle) = apply { extras[adapter] = bundle }

        fun build() = AdManagerAdRequest(Bundle(targeting), contentUrl, extras.toMap())
    }
}
