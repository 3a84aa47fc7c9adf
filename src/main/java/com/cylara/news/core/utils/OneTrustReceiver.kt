/*
 * Receives a broadcast carrying a consent status. It applies that status, in turn, to the ad
 * library, to stored preferences and to the audience-measurement manager.
 */
package com.cylara.news.core.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.criteo.publisher.Criteo
import com.cylara.news.analytics.comscore.ComScoreManager
import com.cylara.news.core.PreferenceStorage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/**
 * Hilt fills the injected fields inside super.onReceive, so those fields must not be used before
 * that call.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class OneTrustReceiver : Hilt_OneTrustReceiver() {

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    @Inject
    lateinit var comScoreManager: ComScoreManager

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        Timber.d("onReceive Call")
        if (intent == null) {
            Timber.d("intent == null")
            return
        }
        // A missing extra yields -1, which counts as not opted out like every value other than 0.
        // Only a status of 0 means opt-out.
        val status: Int = intent.getIntExtra("OTT_EVENT_STATUS", -1)
        val isPrivacyOptOut: Boolean = status == 0
        Criteo.getInstance().setUsPrivacyOptOut(isPrivacyOptOut)
        preferenceStorage.setPrivacyOptOut(if (isPrivacyOptOut) 1 else 0)
        // US Privacy (CCPA) string
        preferenceStorage.setUsPrivacyString(if (isPrivacyOptOut) "1YYN" else "1YNN")
        // This gets the raw status, including -1 when the extra was missing.
        comScoreManager.updateConsent(status)
    }
}
