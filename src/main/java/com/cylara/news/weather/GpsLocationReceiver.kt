/*
 * Listens for location provider changes. When device location is off and a current location is
 * stored, it runs the shared location-disabled handling. The database check runs on the IO
 * dispatcher, and the handler is then posted to the main thread.
 */
package com.cylara.news.weather

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.onLocationDisabled
import com.cylara.news.core.utils.LocationHelper
import com.cylara.news.data.room.NbcRoomDatabase
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@AndroidEntryPoint(BroadcastReceiver::class)
class GpsLocationReceiver : Hilt_GpsLocationReceiver() {
    private val dao get() = NbcRoomDatabase.getInstance().locationDao()

    @Inject
    lateinit var locationHelper: LocationHelper

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    override fun onReceive(context: Context, intent: Intent?) {
        // The Hilt base class injects the fields here, so this must run before they are used.
        super.onReceive(context, intent)

        // A null intent counts as a mismatch and returns early.
        if(!intent?.action.equals("android.location.PROVIDERS_CHANGED", ignoreCase = true)) return
        if (!locationHelper.isLocationEnabled(context)) {
            GlobalScope.launch(Dispatchers.IO) {
                if (dao.hasCurrentLocation()) {
                    launch(Dispatchers.Main) {
                        onLocationDisabled(context, preferenceStorage)
                    }
                }
            }
        }
    }

    companion object
}
