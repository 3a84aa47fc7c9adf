/*
 * A web view that can be emptied in place and have JavaScript switched on or off.
 */
package com.cylara.news.core.ui.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The app's in-page web view. */
class NbcWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    /** Drops the page and its history. */
    fun reset() {
        // Stopping first keeps a pending load from finishing over the blank page.
        stopLoading()
        loadUrl("about:blank")
        clearHistory()
    }

    fun enableJavascript(enabled: Boolean) {
        settings.javaScriptEnabled = enabled
    }
}
