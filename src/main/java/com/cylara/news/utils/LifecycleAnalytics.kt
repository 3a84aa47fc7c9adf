/*
 * The Compose form of FragmentUtils.register: it adds an analytics observer to the surrounding
 * lifecycle. It removes that observer when the composition leaves or when the lifecycle or name
 * changes.
 */
package com.cylara.news.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.lifecycle.compose.LocalLifecycleOwner

/** Reports the lifecycle events of the screen around this composition to analytics while it is shown. */
@Composable
fun LifecycleAnalytics(name: String) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle, name) {
        val observer = FragmentLifecycleAnalytics(lifecycle)
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
}
