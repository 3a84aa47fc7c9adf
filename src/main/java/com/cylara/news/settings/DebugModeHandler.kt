/*
 * Takes the NavController so an implementation can navigate from the tap.
 */
package com.cylara.news.settings

import androidx.navigation.NavController

/** Opens the debug screens from taps on the app version, where a build has them. */
interface DebugModeHandler {
    fun onAppVersionTap(navController: NavController)
}
