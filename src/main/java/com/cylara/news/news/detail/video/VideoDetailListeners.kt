/*
 * Small listeners, each holding the video detail fragment and acting on its binding. One copies
 * loaded articles into the fragment's videos and redraws the recommended list. One forwards the
 * action button to the binding's link listener, and one spaces the list's rows.
 */
package com.cylara.news.news.detail.video

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.lifecycle.Observer
import androidx.media3.common.util.UnstableApi
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.model.Article

/** The related videos arrived: the page's videos are theirs, and the list shows them. */
@UnstableApi
class ArticleObserver(private val fragment: VideoDetailFragment) : Observer<List<Article>> {
    @SuppressLint("NotifyDataSetChanged")
    override fun onChanged(value: List<Article>) {
        // Articles without a post are dropped, so videos can be shorter than the article list.
        fragment.videos = value.mapNotNull { it.post }
        fragment.binding.recommendedVideos.adapter?.notifyDataSetChanged()
    }
}

/** The page's action button opens the shown article's link. */
@UnstableApi
class VideoDetailClickListener(private val fragment: VideoDetailFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Nothing happens while the binding has no article bound.
        val article = fragment.binding.article ?: return
        fragment.binding.listener?.onLinkClick(article)
    }
}

/** Space (px) below each row of the list. */
class RecommendedVideosDecoration(context: Context, private val spacingPx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = spacingPx
    }
}
