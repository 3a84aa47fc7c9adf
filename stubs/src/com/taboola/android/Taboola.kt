// Stand-in for the Taboola SDK, which no registry serves: it only keeps the publisher the app initialises it with.
package com.taboola.android

class TBLPublisherInfo(val publisherName: String)

object Taboola {
    var publisherInfo: TBLPublisherInfo? = null
        private set

    @JvmStatic
    fun init(info: TBLPublisherInfo) {
        publisherInfo = info
    }
}
