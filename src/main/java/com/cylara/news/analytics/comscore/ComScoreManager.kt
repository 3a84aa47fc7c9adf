package com.cylara.news.analytics.comscore

import javax.inject.Inject
import javax.inject.Singleton

/** The audience-measurement (comScore) side of analytics. */
@Singleton
class ComScoreManager @Inject constructor() {
    /** The consent status the measurements carry, as the consent SDK reported it (-1 before any answer). */
    var consent: Int = -1
        private set

    fun updateConsent(status: Int) {
        consent = status
    }
}
