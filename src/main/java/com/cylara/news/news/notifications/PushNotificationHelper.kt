/*
 * Only getters: nothing here changes what the push service holds.
 */
package com.cylara.news.news.notifications

/** The push service's view of this device: its tags, named user and channel. */
interface PushNotificationHelper {
    fun getTags(): List<String>
    fun getNamedUserId(): String
    fun getChannelId(): String
}
