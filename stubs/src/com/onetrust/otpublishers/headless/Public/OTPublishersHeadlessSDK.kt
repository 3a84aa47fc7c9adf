// Stand-in for the OneTrust consent SDK, which no registry serves: consent per group is kept in the app's preferences
// as the SDK keeps it; -1 means the user has not answered. The publisher's consent set-up, which the SDK downloads,
// is the one below; the preference centre is a plain dialog that saves the choices and broadcasts each group's status.
package com.onetrust.otpublishers.headless.Public

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject

class OTPublishersHeadlessSDK(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun getConsentStatusForGroupId(groupId: String): Int = preferences.getInt(groupId, -1)

    fun updatePurposeConsent(groupId: String, consented: Boolean) {
        preferences.edit().putInt(groupId, if (consented) 1 else 0).apply()
    }

    fun getDomainGroupData(): JSONObject = JSONObject(DOMAIN_DATA)

    /** Lists the groups with their consent (unanswered counts as given); confirming saves and broadcasts them. */
    fun showPreferenceCenterUI(activity: AppCompatActivity) {
        val groups = getDomainGroupData().getJSONArray("Groups")
        val ids = List(groups.length()) { groups.getJSONObject(it).getString("CustomGroupId") }
        val names = Array(groups.length()) { groups.getJSONObject(it).getString("GroupName") }
        val checked = BooleanArray(ids.size) { getConsentStatusForGroupId(ids[it]) != 0 }
        AlertDialog.Builder(activity)
            .setTitle(getDomainGroupData().getString("PreferenceCenterTitle"))
            .setMultiChoiceItems(names, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton("Confirm My Choices") { _, _ ->
                ids.forEachIndexed { index, id ->
                    updatePurposeConsent(id, checked[index])
                    activity.sendBroadcast(
                        Intent(id).setPackage(activity.packageName).putExtra("OTT_EVENT_STATUS", if (checked[index]) 1 else 0),
                    )
                }
            }
            .show()
    }

    companion object {
        const val PREFERENCES = "com.onetrust.otpublishers.headless.consent"
        private const val DOMAIN_DATA = """{"CookieSettingButtonText": "Your Privacy Choices",
            "PreferenceCenterTitle": "Privacy Preference Center",
            "Groups": [{"CustomGroupId": "SPD_BG", "GroupName": "Sale of Personal Data"}]}"""
    }
}
