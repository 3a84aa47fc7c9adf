/*
 * Implements PushNotificationHelper on the shared Airship instance. Construction launches an IO
 * coroutine that adds the tag manager's subscribed tags to the channel. The getters read the
 * channel tags, channel id and named user id, returning an empty string where Airship has no
 * value. Because the tag update runs asynchronously, getTags called straight after construction
 * may not include those tags yet.
 */
package com.cylara.news.news.notifications.airship

import android.content.Context
import com.cylara.news.news.notifications.PushNotificationHelper
import com.cylara.news.news.notifications.PushNotificationTagsManager
import com.urbanairship.UAirship
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UrbanAirshipPushNotificationHelper(context: Context,pushNotificationTagsManager: PushNotificationTagsManager): PushNotificationHelper {
    private val airship: UAirship = UAirship.shared()

    init {
        CoroutineScope(Dispatchers.IO).launch {
            updateTags(pushNotificationTagsManager.getSubscribedTags())
        }
    }

    override fun getTags(): List<String> {
        return airship.channel.tags.toList()
    }

    override fun getNamedUserId(): String {
        return airship.contact.namedUserId ?: ""
    }

    override fun getChannelId(): String {
        return airship.channel.id ?: ""
    }


    private fun updateTags(tags: List<String>) {
        // The edit only adds tags, so channel tags missing from the list are kept; toSet drops
        // duplicates, and apply commits the edit.
        airship.channel.editTags().addTags(tags.toSet()).apply()
    }
}
