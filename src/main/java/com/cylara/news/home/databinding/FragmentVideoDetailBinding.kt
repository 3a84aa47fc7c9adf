/*
 * Holds the video detail screen's views, whose root must be a ConstraintLayout, plus two values
 * the caller sets. The first is the article, whose title is pushed into the title view on every
 * assignment. The second is a click listener that this class only stores.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cylara.news.adapter.NewsFeedAdapter
import com.cylara.news.model.Article
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_video_detail: the article shown above its video list. */
class FragmentVideoDetailBinding private constructor(
    val container: ConstraintLayout,
    val articleTitle: TextView,
    val actionButton: View,
    val recommendedVideos: RecyclerView,
) : ViewBinding {
    var article: Article? = null
        set(value) {
            // The field is stored before the title updates. Assigning null clears the title,
            // because value?.title is then null. An article titled Storm Update shows that text at
            // once.
            field = value
            articleTitle.text = value?.title
        }

    var listener: NewsFeedAdapter.OnItemClickListener? = null

    override fun getRoot(): View = container

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentVideoDetailBinding {
            val root = inflater.inflate(R.layout.fragment_video_detail, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentVideoDetailBinding(view as ConstraintLayout, ViewCompat.requireViewById(view, R.id.articleTitle), ViewCompat.requireViewById(view, R.id.actionButton), ViewCompat.requireViewById(view, R.id.recommendedVideos))
    }
}
