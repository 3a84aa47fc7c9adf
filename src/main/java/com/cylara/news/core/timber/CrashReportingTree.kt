/*
 * A Timber tree that sends every log call above INFO priority to Crashlytics as a non-fatal
 * report, with the priority, tag and message attached as custom keys.
 */
package com.cylara.news.core.timber

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashReportingTree : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (!(priority == Log.VERBOSE
                        || priority == Log.DEBUG
                        || priority == Log.INFO
                        )
        ) {
            FirebaseCrashlytics.getInstance().apply {
                setCustomKey(KEY_PRIORITY, priority)
                // A missing tag is stored as an empty string.
                setCustomKey(KEY_TAG, tag ?: "")
                setCustomKey(KEY_MESSAGE, message)
                // Without a throwable the message is wrapped in a new Exception, so the call still
                // produces a report whose stack trace starts here.
                if (t == null) recordException(Exception(message)) else recordException(t)
            }
        }
    }

    companion object {
        private const val KEY_PRIORITY = "priority"
        private const val KEY_TAG = "tag"
        private const val KEY_MESSAGE = "message"
    }
}
