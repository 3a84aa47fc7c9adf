// Stand-in for the OneTrust consent SDK, which no registry serves: consent per group is kept in the app's preferences
// as the SDK keeps it; -1 means the user has not answered.
package com.onetrust.otpublishers.headless.Public

import android.content.Context

class OTPublishersHeadlessSDK(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun getConsentStatusForGroupId(groupId: String): Int = preferences.getInt(groupId, -1)

    fun updatePurposeConsent(groupId: String, consented: Boolean) {
        preferences.edit().putInt(groupId, if (consented) 1 else 0).apply()
    }

    companion object {
        const val PREFERENCES = "com.onetrust.otpublishers.headless.consent"
    }
}
