/*
 * Carries out the actions of debug settings rows, one listener instance per row, with the integer
 * given at construction choosing the branch in both callbacks. Clicks start a debug screen or
 * share the files under the app_logs directory. Value changes either turn Crashlytics collection
 * on or off and keep the choice on the fragment, or, when a switch is turned on, show an
 * informational dialog. A failure in any click branch is logged, and the click is reported as
 * unhandled.
 */
package com.cylara.news.settings

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import androidx.preference.Preference
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cylara.news.core.extensions.dpToPx
import com.nbcuni.nbcots.nbcdfw.android.R
import java.io.File
import timber.log.Timber

/**
 * Preference listener for debug settings that handles both click and change events.
 * The [caseIndex] selects which preference's action this instance performs.
 */
class DebugPreferenceListener(
    private val fragment: DebugPreferenceFragment,
    private val caseIndex: Int,
) : Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    /**
     * Returns true only when the chosen branch finishes without throwing. Any caseIndex other than
     * 0, 1 or 2 runs the last branch.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        var returnValue = false
        when (caseIndex) {
            0 -> {
                // Style Guide
                try {
                    // Class.forName looks up the activity by name at runtime. If the class is
                    // absent it throws ClassNotFoundException, which the catch below logs, and the
                    // click stays unhandled.
                    val intent = Intent(fragment.context, Class.forName("com.cylara.news.debug.ui.activity.StyleGuideActivity"))
                    fragment.startActivity(intent)
                    returnValue = true
                } catch (e: Exception) {
                    Timber.a.a(e, "Error launching style guide activity")
                }
            }
            1 -> {
                // Network Debug
                try {
                    fragment.requireContext()
                    fragment.startActivity(Intent())
                    returnValue = true
                } catch (e: Exception) {
                    Timber.a.a(e, "Error launching network debug screen")
                }
            }
            2 -> {
                // Share Logs
                try {
                    // Logs are read from the app_logs folder inside the app's private files
                    // directory. requireContext throws if the fragment is detached, and that
                    // exception is also caught.
                    val logDirectory = File(fragment.requireContext().filesDir, "app_logs")
                    fragment.requireContext().shareLogs(logDirectory)
                    returnValue = true
                } catch (e: Exception) {
                    Timber.a.a(e, "Error launching share intent")
                }
            }
            else -> {
                // Authenticated Live Stream
                try {
                    val intent = Intent(fragment.context, Class.forName("com.cylara.news.debug.ui.activity.AuthenticatedLiveStreamActivity"))
                    fragment.startActivity(intent)
                    returnValue = true
                } catch (e: Exception) {
                    Timber.a.a(e, "Error launching authenticated live stream screen")
                }
            }
        }
        return returnValue
    }

    /**
     * Both branches return true, so the preference always keeps the new value. The cast of
     * newValue throws if it is null or not a Boolean.
     */
    override fun onPreferenceChange(
        preference: Preference,
        newValue: Any?,
    ): Boolean =
        when (caseIndex) {
            4 -> {
                // The choice is stored on the fragment first and then read back, so collection is
                // enabled only when the stored value is exactly true.
                fragment.crashlyticsEnabled = newValue as Boolean
                // Update Crashlytics collection setting based on the new value
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(fragment.crashlyticsEnabled == true)
                true
            }
            else -> {
                // Only turning the switch on shows the dialog. Turning it off does nothing beyond
                // saving the value.
                if (newValue as Boolean) {
                    val builder =
                        AlertDialog
                            .Builder(fragment.requireContext())
                        builder.setMessage(fragment.getString(R.string.show_onboarding_description))

                        builder.setPositiveButton("Ok", null)
                        // A custom title view lets the title be centered, padded 24 dp at the top
                        // through dpToPx, coloured from the theme resource and sized at 20sp.
                        val title = TextView(fragment.requireContext()).apply {
                            text = fragment.getString(R.string.show_onboarding_title)
                            gravity = Gravity.CENTER
                            setPaddingRelative(0, 24.dpToPx(), 0, 0)
                            setTextColor(fragment.requireContext().getColor(R.color.labelColorPrimary))
                            textSize = 20f
                        }

                        builder.setCustomTitle(title)
                        // The message view and positive button exist only after show(), so their
                        // styling has to come after this call.
                        val dialog = builder.show()
                        dialog.findViewById<TextView>(android.R.id.message).apply {
                            gravity = Gravity.CENTER
                            textSize = 12f
                        }
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply {
                            setBackgroundColor(Color.TRANSPARENT)
                            setTextColor(fragment.requireContext().getColor(R.color.labelColorLink))
                        }
                }
                true
            }
        }
}
