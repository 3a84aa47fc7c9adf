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
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extension.scheduleOngoingNotificationJob
import com.nbcuni.nbcots.nbcdfw.android.R
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The ongoing weather notification: shown while the user has it switched on, opening the Weather tab, and refreshed
 * by a periodic job at the interval chosen in Settings.
 */
@Singleton
class OngoingNotification @Inject constructor(private val preferenceStorage: PreferenceStorage) {

    /** Shows or cancels the notification as stored, and re-shows it when Settings announces a new interval. */
    fun start(context: Context) {
        val intervalChanged = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = show(context, preferenceStorage)
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(intervalChanged, IntentFilter(SETTINGS_CHANGED))
        show(context, preferenceStorage)
    }

    /** Posts the notification and schedules its refresh at the stored interval while it is on; else cancels it. */
    fun show(context: Context, preferenceStorage: PreferenceStorage) {
        if (!preferenceStorage.isOngoingNotificationEnabled) return cancel(context)
        val open = Intent(context, HomeActivity::class.java)
            .setData(Uri.parse("${context.getString(R.string.market_scheme)}://tab/weather"))
        val notification = NotificationCompat.Builder(context, context.packageName)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.ongoing_notification_title))
            .setContentText(context.getString(R.string.ongoing_notification_text, preferenceStorage.ongoingNotificationInterval))
            .setOngoing(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        scheduleOngoingNotificationJob(context, preferenceStorage)
    }

    fun cancel(context: Context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
        context.getSystemService(JobScheduler::class.java)?.cancel(JOB_ID)
    }

    companion object {
        const val NOTIFICATION_ID = 1001

        /** The job id scheduleOngoingNotificationJob uses. */
        const val JOB_ID = 12

        /** The local broadcast Settings sends after storing a new interval. */
        const val SETTINGS_CHANGED = "com.cylara.news.settings.SettingsActivity"
    }
}
