/*
 * Loads main-frame pages itself for the live endpoint's host and station.example, including
 * subdomains, sending a Basic Authorization header built from UrlHelper's privacyUrl and termsUrl
 * values. The OkHttp response body is handed back to the WebView. A host mismatch, an empty
 * credential, or an IOException falls through to default loading. The method is final, so
 * subclasses cannot change interception, and one OkHttpClient serves all instances.
 */
package com.cylara.news.browser

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cylara.news.core.other.UrlHelper
import java.io.IOException
import java.nio.charset.StandardCharsets
import okhttp3.Credentials
import okhttp3.OkHttpClient
import timber.log.Timber

/**
 * Customize [WebViewClient] behaviour.
 */
open class NbcAuthWebViewClient(private val urlHelper: UrlHelper) : WebViewClient() {

    /**
     * WebView calls this off the UI thread, so the blocking execute() below does not stall the UI.
     */
    final override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest?): WebResourceResponse? {
        try {
            // Subresources such as images and scripts are never intercepted.
            if (request?.isForMainFrame == true) {
                val host = request.url.host
                // Both credential values must be non-empty, and the host must match one of the two
                // domains: the live endpoint's host or station.example.
                if (host != null &&
                    (isHostOrSubdomain(host, Uri.parse(urlHelper.liveUrl.value).host.orEmpty()) || isHostOrSubdomain(host, "station.example")) &&
                    urlHelper.privacyUrl.value.isNotEmpty() &&
                    urlHelper.termsUrl.value.isNotEmpty()
                ) {
                    val requestBuilder = okhttp3.Request.Builder().url(request.url.toString())
                    for ((key, value) in request.requestHeaders) {
                        requestBuilder.addHeader(key, value)
                    }
                    // header() replaces any Authorization copied from the WebView instead of
                    // adding a second one.
                    requestBuilder.header(
                        "Authorization",
                        Credentials.basic(
                            urlHelper.privacyUrl.value,
                            urlHelper.termsUrl.value,
                            StandardCharsets.ISO_8859_1,
                        ),
                    )

                    val httpRequest = requestBuilder.build()
                    // Only the mime type, charset and body reach the WebView; the status code and
                    // response headers are not passed on.
                    val response = httpClient.newCall(httpRequest).execute()

                    // Fill in the data, mime-type & charset of the response
                    val contentType = response.body?.contentType()
                    // The mime type is null when the body has no content type, and the charset
                    // defaults to utf-8.
                    return WebResourceResponse(
                        contentType?.let { "${it.type}/${it.subtype}" },
                        contentType?.charset()?.name() ?: "utf-8",
                        response.body?.source()?.inputStream(),
                    )
                }
            }
        } catch (e: IOException) {
            Timber.e(e, "Failed to intercept request to: ${request?.url}")
            // Failed to add authorization, so fallback to default behaviour
        }

        // The base WebViewClient returns null here, so the WebView loads the request itself.
        return super.shouldInterceptRequest(view, request)
    }

    private fun isHostOrSubdomain(host: String, domain: String): Boolean {
        return domain.isNotEmpty() &&
            (host.equals(domain, ignoreCase = true) || host.endsWith(".$domain", ignoreCase = true))
    }

    private companion object {
        private val httpClient = OkHttpClient()
    }
}
