/*
 * A singleton that hands its application context and itself to the push helper when schedule is
 * called.
 */
package com.cylara.news.news.notifications

import android.content.Context
import com.cylara.news.news.notifications.airship.UrbanAirshipPushNotificationHelper
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The push tags the user is subscribed to. */
@Singleton
class PushNotificationTagsManager @Inject constructor(@ApplicationContext private val context: Context) {
    fun getSubscribedTags(): List<String> = emptyList()

    /** Schedules adding the subscribed tags to the push channel (the helper does it on an IO thread). */
    fun schedule() {
        // The helper is created and not stored; it receives the application context and this
        // manager.
        UrbanAirshipPushNotificationHelper(context, this)
    }
}
