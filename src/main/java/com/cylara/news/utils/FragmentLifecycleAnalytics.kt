/*
 * Logs a Firebase "share" event for each lifecycle event it sees, with one parameter keyed by the
 * event name holding the owner's class name, and unregisters itself on destroy.
 */
package com.cylara.news.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class FragmentLifecycleAnalytics(
    val lifecycle: Lifecycle
): LifecycleEventObserver {

    private val analytics: FirebaseAnalytics by lazy { Firebase.analytics }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        analytics.logEvent("share", ParametersBuilder().apply {
            param(event.name, source.javaClass.name)

            when (event) {
                Lifecycle.Event.ON_DESTROY -> {
                    // Unregistering happens while the bundle is built, so ON_DESTROY itself is
                    // still logged.
                    lifecycle.removeObserver(this@FragmentLifecycleAnalytics)
                }
                else -> {}
            }
        }.bundle)
    }
}
