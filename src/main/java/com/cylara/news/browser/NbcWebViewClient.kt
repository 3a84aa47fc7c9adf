/*
 * Decides where each link from the page goes. When keepWebLinks is set, http and https links load
 * in the WebView. Every other link is handed to whichever app handles it; if no app does, the
 * WebView tries to load the link itself.
 */
package com.cylara.news.browser

import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.other.UrlHelper

/** Keeps web links in the view when keepWebLinks is set; any other link opens in the app that handles it. */
class NbcWebViewClient(
    private val urlHelper: UrlHelper,
    private val configUtils: ConfigUtils,
    private val keepWebLinks: Boolean,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url
        // For example, with keepWebLinks set, an https link returns false and stays in the page,
        // while a mailto link goes on to an outside app.
        if (keepWebLinks && (url.scheme == "http" || url.scheme == "https")) return false
        try {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, url))
        } catch (e: ActivityNotFoundException) {
            // No app handles this link, so the WebView is left to load it.
            return false
        }
        return true
    }
}
