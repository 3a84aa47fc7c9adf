/*
 * View binding for the browser layout: inflate builds the view tree, and bind finds the toolbar
 * and web view by id, so both entry points yield the same object.
 */
package com.cylara.news.shared.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_browser. */
class FragmentBrowserBinding private constructor(
    private val rootView: View,
    val toolbar: MaterialToolbar,
    val webView: WebView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentBrowserBinding {
            // Always inflated detached; it joins the parent just below, and only when asked.
            val root = inflater.inflate(R.layout.fragment_browser, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentBrowserBinding(view, ViewCompat.requireViewById(view, R.id.toolbar), ViewCompat.requireViewById(view, R.id.web_view))
    }
}
