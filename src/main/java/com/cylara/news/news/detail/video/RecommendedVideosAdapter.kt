/*
 * Counts and positions only the Article entries of the list and skips other item kinds. Each row
 * gets its title, its bookmark state and click handlers that call the listener.
 */
package com.cylara.news.news.detail.video

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.adapter.NewsFeedAdapter
import com.cylara.news.home.databinding.ItemRecommendedVideoBinding
import com.cylara.news.model.Article
import com.cylara.news.ui.model.ListItemModel

/** The detail's videos, the playing one first; in landscape the rows leave out the share and save buttons. */
class RecommendedVideosAdapter(
    private val items: List<ListItemModel>,
    private val listener: NewsFeedAdapter.OnItemClickListener,
) : RecyclerView.Adapter<RecommendedVideosAdapter.ViewHolder>() {
    /**
     * Read only at bind time, so after changing it the rows must be rebound to show or hide the
     * buttons.
     */
    var isLandscape: Boolean = false

    class ViewHolder(val binding: ItemRecommendedVideoBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = items.count { it is Article }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemRecommendedVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is filtered again on every bind, so position n is the n-th Article: in [header,
        // A, B], position 0 is A.
        val article = items.filterIsInstance<Article>()[position]
        with(holder.binding) {
            title.text = article.title
            title.isSelected = position == 0
            bookmark.isActivated = article.isBookmarked
            bookmark.visibility = if (isLandscape) View.GONE else View.VISIBLE
            share.visibility = bookmark.visibility
            // Each handler captures the article at bind time, so a recycled row reports the
            // article it was last bound to.
            root.setOnClickListener { listener.onItemClick(article) }
            bookmark.setOnClickListener { listener.onBookmarkClick(article) }
            share.setOnClickListener { listener.onShareClick(article) }
        }
    }
}
