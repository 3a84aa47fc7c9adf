/*
 * Holds the watch screen's two Compose hosts, one for the lead video and one for the main content,
 * together with a logo image and a retry view for errors.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.cylara.news.core.ui.view.RetryView
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_watch. */
class FragmentWatchBinding private constructor(
    private val rootView: View,
    val leadVideo: ComposeView,
    val fastLogo: ImageView,
    val error: RetryView,
    val content: ComposeView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentWatchBinding {
            val root = inflater.inflate(R.layout.fragment_watch, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentWatchBinding(view, ViewCompat.requireViewById(view, R.id.leadVideo), ViewCompat.requireViewById(view, R.id.fastLogo), ViewCompat.requireViewById(view, R.id.error), ViewCompat.requireViewById(view, R.id.content))
    }
}
