package com.cylara.news.old.weather

import androidx.fragment.app.DialogFragment

/** The location-settings dialog whose button opens the app's system settings (SettingsDialogClickListener case 1). */
class LocationSettingsDialogFragment : DialogFragment()
