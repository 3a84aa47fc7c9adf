package com.cylara.news.news.notifications

import javax.inject.Inject
import javax.inject.Singleton

/** The push tags the user is subscribed to. */
@Singleton
class PushNotificationTagsManager @Inject constructor() {
    fun getSubscribedTags(): List<String> = emptyList()

    fun schedule() {}
}
