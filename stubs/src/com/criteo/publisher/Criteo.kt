// Stand-in for the Criteo publisher SDK, which no registry serves: an ad-bidding service, so it bids nothing.
package com.criteo.publisher

import android.app.Application
import com.criteo.publisher.model.AdUnit
import com.google.android.gms.ads.admanager.AdManagerAdRequest

class Criteo private constructor(val adUnits: List<AdUnit>) {
    /** The last value the app handed over; the real SDK forwards it with its bid requests. */
    var usPrivacyOptOut: Boolean? = null
        private set

    fun setUsPrivacyOptOut(optOut: Boolean) {
        usPrivacyOptOut = optOut
    }

    /** No bidder stands behind this stand-in: every request is answered without a bid. */
    fun loadBid(adUnit: AdUnit, listener: BidResponseListener) {
        listener.onResponse(null)
    }

    fun enrichAdObjectWithBid(builder: AdManagerAdRequest.Builder, bid: Bid) {
        builder.addCustomTargeting("crt_pb", bid.price.toString())
    }

    class Builder(private val application: Application, private val publisherId: String) {
        private var adUnits: List<AdUnit> = emptyList()

        /**
         * The flag is ignored here; the real builder turns on the SDK's debug logging.
         */
        fun debugLogsEnabled(enabled: Boolean) = this

        fun adUnits(units: List<AdUnit>) = apply { adUnits = units }

        fun init(): Criteo {
            if (publisherId.isEmpty()) throw CriteoInitException("Criteo publisher id is empty")
            return Criteo(adUnits).also { instance = it }
        }
    }

    companion object {
        private var instance: Criteo? = null

        @JvmStatic
        fun getInstance(): Criteo = instance ?: throw CriteoNotInitializedException()
    }
}

class Bid(val price: Double)

fun interface BidResponseListener {
    fun onResponse(bid: Bid?)
}

class CriteoInitException(message: String) : Exception(message)

class CriteoNotInitializedException : IllegalStateException("Criteo is not initialized")
