/*
 * Turns one saved location into what its settings row needs: the name, an alerts switch state kept
 * apart from the location, and an action prompt for the current location. The prompt is worked out
 * again on every read from live permission and location-service checks. Toggling goes through
 * setAlertsEnabled, which reports each real change to the callback.
 */
package com.cylara.news.weather.settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.cylara.news.core.utils.LocationHelper
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.data.room.model.isCurrentLocation
import com.nbcuni.nbcots.nbcdfw.android.R

/**
 * A saved location as its row shows it: the name, its alerts switch and, for the current location, what it still needs
 * (location switched on, or background updates allowed).
 */
class LocationItemView(
    private val context: Context,
    val location: SavedLocation,
    private val locationHelper: LocationHelper,
    private val onAlertToggled: ((SavedLocation, Boolean) -> Unit)? = null,
) {
    /**
     * Starts from the stored value. After a toggle, this field holds the row's state, not
     * location.alertsEnabled, because location itself is never replaced.
     */
    var alertsEnabled: Boolean = location.alertsEnabled
        private set

    val name: String get() = location.name

    /** For the current location: true when location must be switched on, false when background updates are missing. */
    val requestsCurrent: Boolean? get() = when {
        !location.isCurrentLocation() -> null
        // This is checked before the background permission, so a device missing both reports true:
        // switching location on comes first.
        !locationHelper.hasLocationPermission(context) || !locationHelper.isLocationEnabled(context) -> true
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED -> false
        else -> null
    }

    val actionText: String? get() = requestsCurrent?.let {
        context.getString(if (it) R.string.turn_on_location else R.string.allow_background_location)
    }

    /** A change is handed on with the location as it now is. */
    fun setAlertsEnabled(enabled: Boolean) {
        // Setting the same value again does nothing, so the callback never hears a non-change.
        if (enabled == alertsEnabled) return
        alertsEnabled = enabled
        onAlertToggled?.invoke(location.copy(alertsEnabled = enabled), enabled)
    }
}
