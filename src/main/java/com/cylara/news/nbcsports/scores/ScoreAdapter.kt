/*
 * Shows score cards through a ListAdapter whose items must all be ScoreCard instances. Submitted
 * lists are diffed by instance identity.
 */
package com.cylara.news.nbcsports.scores

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.home.databinding.LayoutScoreCardBinding
import com.cylara.news.nbcsports.scores.model.ScoreCard
import com.cylara.news.news.ui.model.ListItem

/** The score cards of a scoreboard day; a tapped card goes to the listener. */
class ScoreAdapter(lifecycleOwner: LifecycleOwner, private val listener: ItemListener) :
    ListAdapter<ListItem, ScoreAdapter.ScoreCardViewHolder>(SameItem) {

    interface ItemListener {
        fun onItemClicked(item: ListItem)
        fun onItemViewed(item: ListItem)
        fun onItemDismissed(item: ListItem)
    }

    class ScoreCardViewHolder(val binding: LayoutScoreCardBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ScoreCardViewHolder(LayoutScoreCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ScoreCardViewHolder, position: Int) {
        val item = getItem(position)
        /**
         * The cast throws ClassCastException for any item that is not a ScoreCard, so only score
         * cards may be submitted.
         */
        holder.binding.scoreCard = item as ScoreCard
        holder.itemView.setOnClickListener { listener.onItemClicked(item) }
    }

    private object SameItem : DiffUtil.ItemCallback<ListItem>() {
        /**
         * Items match only when they are the same instance, so a freshly mapped list shows every
         * card as removed and reinserted.
         */
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem === newItem

        /**
         * Contents always compare equal, so an item kept as the same instance is never rebound by
         * a diff.
         */
        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem) = true
    }
}
