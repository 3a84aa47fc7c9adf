/*
 * Reads orientation and night mode from the context's current configuration, so the answers follow
 * rotation and theme changes.
 */
package com.cylara.news.core.extensions

import android.content.Context
import android.content.res.Configuration

object DeviceUtils {
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    fun isDarkMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
