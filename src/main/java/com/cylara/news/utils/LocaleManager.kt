/*
 * Returns a new context instead of changing the given one. It copies the configuration and
 * replaces only the locale, using the market's language tag.
 */
package com.cylara.news.utils

import android.content.Context
import android.content.res.Configuration
import com.cylara.news.core.utils.MarketUtils
import java.util.Locale

object LocaleManager {
    /** With the market's own locale asked for, the context shows the market's language; else it is left as it is. */
    fun wrap(context: Context, useMarketLocale: Boolean): Context {
        if (!useMarketLocale) return context
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale.forLanguageTag(MarketUtils.getLanguage()))
        return context.createConfigurationContext(configuration)
    }
}
