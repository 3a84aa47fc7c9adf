/*
 * Checks location permission and the system location switch, and starts updates only when both
 * allow them.
 */
package com.cylara.news.core.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.cylara.news.utils.LocationUpdateUtils
import javax.inject.Inject
import javax.inject.Singleton

/** Location permission and settings, and the start of background updates when both allow them. */
@Singleton
class LocationHelper @Inject constructor() {

    /**
     * Either fine or coarse permission is enough for this to be true.
     */
    fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * This reads the device-wide location setting, apart from the app's permission.
     */
    fun isLocationEnabled(context: Context): Boolean =
        LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /** Both the permission and the location setting allow a fix. */
    fun isLocationAvailable(context: Context): Boolean = hasLocationPermission(context) && isLocationEnabled(context)

    /**
     * Does nothing when permission or the setting is missing, so callers can call it freely; the
     * LocationUpdateUtils passed in does the actual work.
     */
    fun startLocationUpdates(context: Context, locationUpdateUtils: LocationUpdateUtils) {
        if (isLocationAvailable(context)) {
            locationUpdateUtils.startLocationUpdates()
        }
    }
}
