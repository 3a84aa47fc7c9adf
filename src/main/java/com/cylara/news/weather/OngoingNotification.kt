/*
 * Posts an ongoing notification with the current weather of the selected saved location and keeps
 * it fresh through a scheduled job. start() shows it once and registers a local receiver, so a
 * broadcast from Settings runs show() again. show() either schedules the job and refreshes, or
 * cancels both notification and job when the preference is off. refresh() reads the location table
 * and the forecast on a main-thread scope, then hands the text to post(), which replaces the
 * notification under a fixed id.
 */
package com.cylara.news.weather

import android.app.PendingIntent
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cylara.news.HomeActivity
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extension.scheduleOngoingNotificationJob
import com.cylara.news.core.extensions.TextFormatter
import com.cylara.news.core.other.UrlHelper
import com.cylara.news.data.repository.ContentRepository
import com.cylara.news.data.room.NbcRoomDatabase
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.data.room.model.selectedOrFirst
import com.cylara.news.network.dataOrNull
import com.nbcuni.nbcots.nbcdfw.android.R
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The ongoing weather notification: the current conditions of the Weather tab's place, shown while the user has it
 * switched on, opening the Weather tab, and fetched again by a periodic job at the interval chosen in Settings.
 */
@Singleton
class OngoingNotification @Inject constructor(
    private val preferenceStorage: PreferenceStorage,
    private val contentRepository: ContentRepository,
    private val urlHelper: UrlHelper,
    private val configUtils: ConfigUtils,
) {
    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope and later refreshes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Shows or cancels the notification as stored, and re-shows it when Settings announces a new interval. */
    fun start(context: Context) {
        // Each start() registers another receiver, so it is meant to be called once.
        val intervalChanged = object : BroadcastReceiver() {
            // Reads the preferences again, so a switch-off received here cancels instead of
            // posting.
            override fun onReceive(context: Context, intent: Intent) = show(context, preferenceStorage)
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(intervalChanged, IntentFilter(SETTINGS_CHANGED))
        show(context, preferenceStorage)
    }

    /** Schedules the refresh at the stored interval and posts the current conditions while it is on; else cancels it. */
    fun show(context: Context, preferenceStorage: PreferenceStorage) {
        // When switched off, both the notification and the scheduled job are removed.
        if (!preferenceStorage.isOngoingNotificationEnabled) return cancel(context)
        // Scheduled before the refresh, so the job runs even when this fetch fails.
        scheduleOngoingNotificationJob(context, preferenceStorage)
        refresh(context)
    }

    /**
     * Fetches the forecast of the Weather tab's place (the selected saved location, else the first, else the market's)
     * and posts its current conditions in the stored unit, unless the notification was switched off meanwhile; a
     * failed fetch posts nothing.
     */
    fun refresh(context: Context, done: () -> Unit = {}) {
        scope.launch {
            // The market's location is a fallback built in memory; it is not stored in the table.
            val place = NbcRoomDatabase.initialize(context).locationDao().getAll().selectedOrFirst()
                ?: configUtils.locationConfig()?.let { SavedLocation.market(it) }
            val conditions = place?.let { contentRepository.getForecast(urlHelper.weatherUrl, it.latitude, it.longitude).dataOrNull()?.currentConditions }
            // The switch is checked again after the fetch, since it may have been turned off while
            // the request ran.
            if (place != null && conditions != null && preferenceStorage.isOngoingNotificationEnabled) {
                val temperature = if (preferenceStorage.isFahrenheit) conditions.imperialTemperature() else conditions.metricTemperature()
                // A missing temperature is dropped, e.g. only the description shows when
                // temperature is null; the parts are joined with a space.
                post(context, place.name, listOfNotNull(temperature?.let(TextFormatter::formatTemperature), conditions.conditionDescription()).joinToString(" "))
            }
            // Runs whether or not anything was posted, so a caller waiting on it is always
            // released.
            done()
        }
    }

    private fun post(context: Context, title: String, text: String) {
        // Opens HomeActivity with the market scheme's weather-tab link.
        val open = Intent(context, HomeActivity::class.java)
            .setData(Uri.parse("${context.getString(R.string.market_scheme)}://tab/weather"))
        // The channel id is the package name; the notification stays until cancelled.
        val notification = NotificationCompat.Builder(context, context.packageName)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
            .build()
        // The same id each time, so each post replaces the previous notification.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    fun cancel(context: Context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
        // The job is cancelled too, so no later refresh posts it again.
        context.getSystemService(JobScheduler::class.java)?.cancel(JOB_ID)
    }

    companion object {
        /**
         * Fixed, so refreshes replace and cancel() removes the same notification.
         */
        const val NOTIFICATION_ID = 1001

        /** The job id scheduleOngoingNotificationJob uses. */
        const val JOB_ID = 12

        /** The local broadcast Settings sends after storing a new interval. */
        const val SETTINGS_CHANGED = "com.cylara.news.settings.SettingsActivity"
    }
}
