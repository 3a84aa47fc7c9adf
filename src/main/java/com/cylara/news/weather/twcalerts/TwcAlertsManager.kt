/*
 * Keeps one map of alert counts, rebuilt in the background from the locations stored in the Room
 * database, with a forecast request for each one that has alerts on. Each refresh cancels the one
 * still running. The map is replaced only when a refresh finishes, so readers see either all of
 * the old counts or all of the new ones.
 */
package com.cylara.news.weather.twcalerts

import com.cylara.news.core.other.UrlHelper
import com.cylara.news.data.repository.ContentRepository
import com.cylara.news.data.room.NbcRoomDatabase
import com.cylara.news.network.dataOrNull
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The weather-alert counts of the saved locations that have alerts switched on, fetched again on refreshAlerts. */
@Singleton
class TwcAlertsManager @Inject constructor(
    private val contentRepository: ContentRepository,
    private val urlHelper: UrlHelper,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    /** Weather-alert counts by location id, from the last refresh. */
    @Volatile
    var alertCounts: Map<String, Int> = emptyMap()
        private set

    fun refreshAlerts() {
        job?.cancel()
        job = scope.launch {
            // Locations with alerts off are absent from the map, not zero. A failed forecast
            // counts as 0: two locations where the second fetch fails give {a=3, b=0}.
            alertCounts = NbcRoomDatabase.getInstance().locationDao().getAll().filter { it.alertsEnabled }.associate { location ->
                val forecast = contentRepository.getForecast(urlHelper.weatherUrl, location.latitude, location.longitude).dataOrNull()
                location.id to (forecast?.alerts?.weatherAlerts?.count ?: 0)
            }
        }
    }

    fun cancel() {
        job?.cancel()
    }
}
