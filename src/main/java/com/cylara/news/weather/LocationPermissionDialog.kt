/*
 * A dialog shown after location permission was refused for good. Its one argument picks the
 * foreground or background wording, and its positive button opens this app's system settings page.
 * newInstance must be used, so the argument is present.
 */
package com.cylara.news.weather

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.nbcuni.nbcots.nbcdfw.android.R

/** Location permission was refused for good: tells how to allow it and opens the app's settings. */
class LocationPermissionDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if the dialog was built without newInstance.
        val background = requireArguments().getBoolean(ARG_BACKGROUND)
        return AlertDialog.Builder(requireContext())
            .setMessage(if (background) R.string.background_location_permission_message else R.string.location_permission_message)
            .setPositiveButton(R.string.open_settings) { _, _ ->
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null)))
            }
            .setNegativeButton(R.string.dismiss, null)
            .create()
    }

    companion object {
        const val TAG = "LocationPermissionDialog"
        private const val ARG_BACKGROUND = "args_background"

        /**
         * TAG is the name to pass when showing it.
         */
        fun newInstance(background: Boolean) = LocationPermissionDialog().apply { arguments = bundleOf(ARG_BACKGROUND to background) }
    }
}
