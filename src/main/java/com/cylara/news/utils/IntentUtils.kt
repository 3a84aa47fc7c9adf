/*
 * Builds intents without starting them. The share text holds the page and clip addresses that are
 * present, one per line, and is empty when neither is.
 */
package com.cylara.news.utils

import android.content.Context
import android.content.Intent

object IntentUtils {
    /** A view of a web page, in the browser the device has; the caller sets the page as the intent's data. */
    fun webViewIntent(context: Context): Intent = Intent(Intent.ACTION_VIEW)

    /** The share sheet for a page, with the video clip's address when there is one. */
    fun shareIntent(url: String?, clipUrl: String?): Intent =
        ShareUtils.createShareIntent(null, listOfNotNull(url, clipUrl).joinToString("\n"))
}
