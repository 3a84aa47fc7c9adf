// Stand-in for the Criteo publisher SDK's ad-unit model, which no registry serves.
package com.criteo.publisher.model

data class AdSize(val width: Int, val height: Int)

open class AdUnit(val adUnitId: String)

class BannerAdUnit(adUnitId: String, val size: AdSize) : AdUnit(adUnitId)
