/*
 * Asks the weather widgets the user has placed to refresh, by broadcasting the standard
 * widget-update action with their ids to this provider. scheduleUpdates does exactly what
 * updateWidgets does.
 */
package com.cylara.news.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.work.WorkManager
import javax.inject.Inject

/** The weather home-screen widgets; a location change asks the ones placed to update. */
class WeatherWidgetProvider @Inject constructor() : AppWidgetProvider() {
    fun scheduleUpdates(context: Context, workManager: WorkManager) = updateWidgets(context, workManager)

    /** Sends the update broadcast to the widgets placed; with none placed there is nothing to update. */
    fun updateWidgets(context: Context, workManager: WorkManager) {
        // When no widget manager is available, nothing is sent.
        val manager = AppWidgetManager.getInstance(context) ?: return
        // Only this provider's widget ids are fetched, so any other widget types the app offers
        // are left alone.
        val ids = manager.getAppWidgetIds(ComponentName(context, WeatherWidgetProvider::class.java))
        if (ids.isEmpty()) return
        // The explicit class makes only this provider receive the broadcast, and AppWidgetProvider
        // passes the ids on to its onUpdate.
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, WeatherWidgetProvider::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        )
    }
}
