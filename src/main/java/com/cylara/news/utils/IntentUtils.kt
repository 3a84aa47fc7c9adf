package com.cylara.news.utils

import android.content.Context
import android.content.Intent
import com.cylara.news.browser.BrowserActivity

object IntentUtils {
    /** The in-app browser; the caller sets the page as the intent's data. */
    fun webViewIntent(context: Context): Intent = Intent(context, BrowserActivity::class.java)

    /** The share sheet for a page, with the video clip's address when there is one. */
    fun shareIntent(url: String?, clipUrl: String?): Intent =
        ShareUtils.createShareIntent(null, listOfNotNull(url, clipUrl).joinToString("\n"))
}
