/*
 * Prepares a WebView's settings before use; no other setting is changed.
 */
package com.cylara.news.browser

import android.annotation.SuppressLint
import android.webkit.WebView

/** Settings the browser's pages need: scripts and DOM storage. */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.init() {
    settings.javaScriptEnabled = true
    // DOM storage gives pages localStorage and sessionStorage.
    settings.domStorageEnabled = true
}
