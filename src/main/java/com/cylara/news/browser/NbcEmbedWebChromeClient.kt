/*
 * Shows a WebView's full-screen custom view, such as a video, by adding it over the activity's
 * whole window, and removes it again on hide. The view and the WebView's callback are kept between
 * the two calls. This lets the hide step detach the view and tell the WebView it is gone before
 * onHideFullScreen runs.
 */
package com.cylara.news.browser

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import androidx.fragment.app.FragmentActivity

/** Shows a page's full-screen embed (e.g. a video) over the activity, and calls [onHideFullScreen] when it closes. */
class NbcEmbedWebChromeClient(
    private val activity: FragmentActivity,
    private val onHideFullScreen: () -> Unit,
) : WebChromeClient() {
    private var fullScreenView: View? = null
    private var fullScreenCallback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // Both are kept for onHideCustomView, which removes this view and notifies this callback.
        fullScreenView = view
        fullScreenCallback = callback
        (activity.window.decorView as ViewGroup).addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
    }

    override fun onHideCustomView() {
        (activity.window.decorView as ViewGroup).removeView(fullScreenView)
        // Tells the WebView the custom view is gone, so it can go back to showing the page.
        fullScreenCallback?.onCustomViewHidden()
        // Cleared so that a later show starts fresh and a repeated hide does not notify the old
        // callback again.
        fullScreenView = null
        fullScreenCallback = null
        onHideFullScreen()
    }
}
