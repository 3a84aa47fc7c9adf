/*
 * Handles background location-update broadcasts. It takes the newest location from the delivered
 * result, stores it as the current location, then refreshes the weather alerts. The work runs in a
 * coroutine on the IO dispatcher, off the receiver's main-thread callback.
 */
package com.cylara.news.weather

import android.content.BroadcastReceiver
import android.content.Context
import com.cylara.news.utils.LocationUpdateUtils
import android.content.Intent
import com.google.android.gms.location.LocationResult
import com.cylara.news.data.room.NbcRoomDatabase
import com.cylara.news.weather.twcalerts.TwcAlertsManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint(BroadcastReceiver::class)
class LocationUpdatesBroadcastReceiver : Hilt_LocationUpdatesBroadcastReceiver() {
    /**
     * Resolved on each access rather than held.
     */
    private val dao get() = NbcRoomDatabase.getInstance().locationDao()

    @Inject
    lateinit var locationPreferences: LocationUpdateUtils

    @Inject
    lateinit var twcAlertsManager: TwcAlertsManager

    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)

        if(intent?.action.equals(
                "com.cylara.news.weather.backgroundlocationupdates.action.PROCESS_UPDATES", ignoreCase = true)) {
            // The non-null assertion holds because a null intent fails the action check above.
            if (LocationResult.hasResult(intent!!)) {
                CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
                    // When several locations are batched in one result, only the last one is used;
                    // an empty list yields null and nothing is written.
                    val location = LocationResult.extractResult(intent)?.locations?.lastOrNull()
                    if(location != null){
                        Timber.d("Location fetched in Background: %s", location.toString())
                        dao.updateCurrentLocation(location.latitude, location.longitude)
                        twcAlertsManager.refreshAlerts()
                    }
                }
            }
        }
    }

    companion object
}
