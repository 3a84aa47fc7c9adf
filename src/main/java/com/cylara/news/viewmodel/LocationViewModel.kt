package com.cylara.news.viewmodel

import android.Manifest
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.cylara.news.core.utils.LocationHelper
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The device location for the activity's fragments: permission first, then the location settings. */
@HiltViewModel
class LocationViewModel @Inject constructor(
    private val locationHelper: LocationHelper,
) : ViewModel() {

    /**
     * Without the permission it asks for it through [requestPermission], whose result the caller handles. With it,
     * the callback hears true once location is on; when it is off, the settings dialog is asked for through
     * [intentSenderRequest], or the callback hears false where the settings can't be changed from here.
     */
    fun requestLocationPermission(
        fragment: Fragment,
        requestPermission: ActivityResultLauncher<Array<String>>,
        intentSenderRequest: ActivityResultLauncher<IntentSenderRequest>,
        callback: (Boolean) -> Unit,
    ) {
        val context = fragment.requireContext()
        when {
            !locationHelper.hasLocationPermission(context) -> requestPermission.launch(LOCATION_PERMISSIONS)
            locationHelper.isLocationEnabled(context) -> callback(true)
            else -> {
                val request = LocationSettingsRequest.Builder()
                    .addLocationRequest(LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 0).build())
                    .build()
                LocationServices.getSettingsClient(fragment.requireActivity()).checkLocationSettings(request)
                    .addOnSuccessListener { callback(true) }
                    .addOnFailureListener { e ->
                        if (e is ResolvableApiException) {
                            intentSenderRequest.launch(IntentSenderRequest.Builder(e.resolution).build())
                        } else {
                            callback(false)
                        }
                    }
            }
        }
    }

    companion object {
        val LOCATION_PERMISSIONS =
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }
}
