/*
 * Holds a recommended video row's title text and its bookmark and share buttons.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/item_recommended_video. */
class ItemRecommendedVideoBinding private constructor(
    private val rootView: View,
    val title: TextView,
    val bookmark: Button,
    val share: Button,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemRecommendedVideoBinding {
            val root = inflater.inflate(R.layout.item_recommended_video, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = ItemRecommendedVideoBinding(view, ViewCompat.requireViewById(view, R.id.title), ViewCompat.requireViewById(view, R.id.bookmark), ViewCompat.requireViewById(view, R.id.share))
    }
}
