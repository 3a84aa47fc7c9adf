/*
 * Wraps a plain-text send, with the title as subject and the link as body, in a chooser titled
 * with the title.
 */
package com.cylara.news.utils

import android.content.Intent

object ShareUtils {
    /** The system's share sheet for a title and its link. */
    fun createShareIntent(title: String?, shareUrl: String?): Intent = Intent.createChooser(
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, shareUrl),
        title,
    )
}
