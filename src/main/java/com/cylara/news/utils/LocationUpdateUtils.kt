/*
 * Registers batched background location updates with the fused location provider and removes them
 * again. Fixes arrive as broadcasts to this app's own receiver for ACTION_PROCESS_UPDATES. Start
 * and stop build the same PendingIntent, so removal matches the earlier registration.
 */
package com.cylara.news.utils

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Background location updates, delivered in batches to LocationUpdatesBroadcastReceiver. */
@Singleton
class LocationUpdateUtils @Inject constructor(@ApplicationContext private val context: Context) {
    private val client by lazy { LocationServices.getFusedLocationProviderClient(context) }

    /**
     * A new PendingIntent is built on each read, but the same request code, action and package
     * resolve to the registered one. It is mutable so the provider can add its results to the
     * delivered intent.
     */
    private val pendingIntent: PendingIntent
        get() = PendingIntent.getBroadcast(
            context, 0,
            Intent(ACTION_PROCESS_UPDATES).setPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )

    /**
     * The caller must already hold location permission.
     */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        // Fixes come about every 15 minutes (900,000 ms) and may be held up to 45, so one
        // broadcast can carry about three.
        val request = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, UPDATE_INTERVAL_MILLIS)
            .setMaxUpdateDelayMillis(UPDATE_INTERVAL_MILLIS * 3)
            .build()
        client.requestLocationUpdates(request, pendingIntent)
    }

    fun stopLocationUpdates() {
        client.removeLocationUpdates(pendingIntent)
    }

    companion object {
        const val ACTION_PROCESS_UPDATES = "com.cylara.news.weather.backgroundlocationupdates.action.PROCESS_UPDATES"
        private const val UPDATE_INTERVAL_MILLIS = 15 * 60 * 1000L
    }
}
