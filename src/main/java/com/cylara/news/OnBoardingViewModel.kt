/*
 * A plain mutable holder for one onboarding page's title, description and icon resource id. The
 * extension fills the title and description from string resources for the weather page and leaves
 * the icon at 0.
 */
package com.cylara.news

import com.nbcuni.nbcots.nbcdfw.android.R

/** What one onboarding page shows: the variable of layout/fragment_onboarding. */
class OnBoardingViewModel {
    var title: String? = null
    var description: String? = null
    var icon: Int = 0
}

/** The weather page's model, from the fragment's strings; it has no icon. */
fun OnBoardingWeatherFragment.viewModelOnContext() = OnBoardingViewModel().apply {
    title = getString(R.string.on_boarding_weather_title)
    description = getString(R.string.on_boarding_weather_description)
}
