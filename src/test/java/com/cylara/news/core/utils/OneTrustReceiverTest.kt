/*
 * Sends OneTrustReceiver a background intent carrying a consent status, or none. It then checks
 * the three places the outcome lands: the app's shared preferences, Criteo's US privacy flag and
 * the receiver's own comScore manager.
 */
package com.cylara.news.core.utils

import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.criteo.publisher.Criteo
import com.cylara.news.NbcNews
import com.cylara.news.core.SharedPreferenceStorage
import com.nbcuni.nbcots.nbcdfw.android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J14 rule: consent status 0 is an opt-out; any other status, or none, is consent. */
@RunWith(RobolectricTestRunner::class)
class OneTrustReceiverTest {
    private val app = ApplicationProvider.getApplicationContext<NbcNews>()
    /**
     * A getter, so every loop pass reads the preferences file named by database_name afresh, after
     * the latest receiver has run.
     */
    private val stored get() = app.getSharedPreferences(app.getString(R.string.database_name), Context.MODE_PRIVATE)

    private fun receive(status: Int?) = OneTrustReceiver().apply {
        onReceive(app, Intent("SPD_BG").apply { status?.let { putExtra("OTT_EVENT_STATUS", it) } })
    }

    @Test
    fun statusZeroStoresTheOptOutAndAnyOtherStoresConsent() {
        // Each triple is status, stored opt-out and privacy string. Status 0 expects 1 and 1YYN,
        // while status 1 and a missing extra both expect 0 and 1YNN.
        for ((status, optOut, usPrivacy) in listOf(Triple(0, 1, "1YYN"), Triple(1, 0, "1YNN"), Triple(null, 0, "1YNN"))) {
            val receiver = receive(status)
            // The default -2 matches neither expected value, so an unwritten key fails the check.
            assertEquals(optOut, stored.getInt(SharedPreferenceStorage.PRIVACY_OPT_OUT, -2))
            assertEquals(usPrivacy, stored.getString(SharedPreferenceStorage.US_PRIVACY_STRING, null))
            assertEquals(optOut == 1, Criteo.getInstance().usPrivacyOptOut)
            // comScore gets the status as sent, and -1 when the extra was absent.
            assertEquals(status ?: -1, receiver.comScoreManager.consent)
        }
    }
}
