/*
 * Gives weather composables a short call that returns a view model of the requested type from the
 * enclosing owner.
 */
package com.cylara.news.weather

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel

/** The weather screens' view models, from the view-model owner around the composition (the activity). */
object WeatherScope {
    @Composable
    inline fun <reified T : ViewModel> viewModel(): T = androidx.lifecycle.viewmodel.compose.viewModel()
}
