/*
 * Handles a choice made in one of two settings dialogs. The integer given at construction picks
 * the branch, and the fragment is cast to the type that branch needs. One branch stores the picked
 * ongoing-notification interval, refreshes the fragment's label and broadcasts the change. The
 * other closes the dialog and opens the app's system settings page.
 */
package com.cylara.news.settings

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cylara.news.old.weather.LocationSettingsDialogFragment
import com.cylara.news.weather.OngoingNotification
import com.nbcuni.nbcots.nbcdfw.android.R

class SettingsDialogClickListener(
    private val caseIndex: Int,
    private val fragment: Fragment,
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int,
    ) {
        // The fragment must match caseIndex: a SettingsFragment for 0 and a
        // LocationSettingsDialogFragment otherwise, or the cast throws ClassCastException.
        when (caseIndex) {
            // Interval picked in the SettingsFragment dialog
            0 -> {
                val settingsFragment = fragment as SettingsFragment
                val context = settingsFragment.binding!!.alertWeatherNotificationIntervalValue.context
                val settingIntervalTimes = context.resources.getIntArray(R.array.interval_times)
                // which is the row index in ongoing_notification_choices and is applied to
                // interval_times as a parallel array, so both arrays must keep the same order and
                // length.
                settingsFragment.preferenceStorage.ongoingNotificationInterval = settingIntervalTimes[which]
                val interval = settingsFragment.getIntervalLabel()
                settingsFragment.binding!!.alertWeatherNotificationIntervalValue.text = interval
                // Anything registered for SETTINGS_CHANGED is told that the interval changed.
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent(OngoingNotification.SETTINGS_CHANGED))
            }
            // Opens the app's system settings from LocationSettingsDialogFragment
            else -> {
                // dialog must be non-null here, or the dismiss call throws.
                dialog!!.dismiss()
                val locationFragment = fragment as LocationSettingsDialogFragment
                val intent =
                    Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", locationFragment.requireContext().packageName, null),
                    )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                locationFragment.startActivity(intent)
            }
        }
    }
}
