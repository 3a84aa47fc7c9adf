package com.cylara.news.weather

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.cylara.news.HomeActivity
import com.cylara.news.core.PreferenceStorage
import com.nbcuni.nbcots.nbcdfw.android.R
import javax.inject.Inject
import javax.inject.Singleton

/** The ongoing weather notification: shown while the user has it switched on, opening the Weather tab. */
@Singleton
class OngoingNotification @Inject constructor(private val preferenceStorage: PreferenceStorage) {

    fun start(context: Context) {
        if (preferenceStorage.isOngoingNotificationEnabled) show(context, preferenceStorage) else cancel(context)
    }

    fun show(context: Context, preferenceStorage: PreferenceStorage) {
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
    }

    fun cancel(context: Context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    companion object {
        const val NOTIFICATION_ID = 1001
    }
}
