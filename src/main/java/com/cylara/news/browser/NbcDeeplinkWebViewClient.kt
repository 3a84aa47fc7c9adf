/*
 * Opens links whose scheme matches the app's market_scheme string in an activity of this app, and
 * lets the WebView load every other link itself. The class extends NbcAuthWebViewClient and passes
 * it the url helper.
 */
package com.cylara.news.browser

import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.other.UrlHelper
import com.nbcuni.nbcots.nbcdfw.android.R

/** The browser's web client: links in the app's own scheme open in the app; every other link loads in the page. */
class NbcDeeplinkWebViewClient(
    urlHelper: UrlHelper,
    configUtils: ConfigUtils,
    fromWeatherAlerts: Boolean,
) : NbcAuthWebViewClient(urlHelper) {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val context = view.context
        // Returning false lets the WebView load the link in the page as usual.
        if (request.url.scheme != context.getString(R.string.market_scheme)) return false
        // setPackage limits the VIEW intent to this app's own activities, so another app that
        // claims the same scheme cannot receive it.
        context.startActivity(Intent(Intent.ACTION_VIEW, request.url).setPackage(context.packageName))
        return true
    }
}
