/*
 * Always reports exactly one row, inflated from layout_score_loading. A list can show it until an
 * adapter with real rows replaces this one.
 */
package com.cylara.news.nbcsports.scores.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nbcuni.nbcots.nbcdfw.android.R

/** What a scoreboard list shows until its scores arrive: one progress indicator. */
class LoadingAdapter : RecyclerView.Adapter<LoadingAdapter.LoadingViewHolder>() {
    class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LoadingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_score_loading, parent, false))

    /**
     * The row is static, so there is nothing to bind.
     */
    override fun onBindViewHolder(holder: LoadingViewHolder, position: Int) = Unit

    override fun getItemCount() = 1
}
