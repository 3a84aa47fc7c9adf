/*
 * Resolves the app's endpoint URLs from string resources, choosing the mock set whenever the
 * stored preference asks for it. Each URL is read once through lazy, so a change to the preference
 * after first access has no effect on this instance.
 */
package com.cylara.news.core.other

import android.content.Context
import com.cylara.news.R
import com.cylara.news.core.PreferenceStorage
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class UrlHelper @Inject constructor(
        @ApplicationContext private val context: Context,
        private val preferenceStorage: PreferenceStorage
) {

    /**
     * pageUrl appends the page name directly with no separator, so the resource value must carry
     * any trailing slash.
     */
    private val homeUrl by lazy {
        if (preferenceStorage.isMockEndpoint) context.getString(R.string.home_endpoint_mock)
        else context.getString(R.string.home_endpoint)
    }

    /**
     * Exposed as Lazy objects rather than delegated strings, so callers read .value, as
     * scheduleUrl does.
     */
    val liveUrl = lazy {
        if (preferenceStorage.isMockEndpoint) context.getString(R.string.hub_endpoint_mock)
        else context.getString(R.string.hub_endpoint)
    }

    /**
     * In mock mode the privacy and terms URLs both point at the mock home endpoint.
     */
    val privacyUrl = lazy {
        if (preferenceStorage.isMockEndpoint) context.getString(R.string.home_endpoint_mock)
        else context.getString(R.string.text_privacy_policy_url)
    }

    val termsUrl = lazy {
        if (preferenceStorage.isMockEndpoint) context.getString(R.string.home_endpoint_mock)
        else context.getString(R.string.text_terms_and_conditions_url)
    }

    /** The weather content (forecasts, location search, gallery, alerts). */
    val weatherUrl: String by lazy {
        if (preferenceStorage.isMockEndpoint) context.getString(R.string.weather_endpoint_mock)
        else context.getString(R.string.weather_endpoint)
    }
    /** A content page of the home endpoint, e.g. "watch" for the Watch tab's page. */
    fun pageUrl(page: String): String = homeUrl + page

    /** The live channel's programme guide. */
    fun scheduleUrl(): String = liveUrl.value + "schedule"
}
