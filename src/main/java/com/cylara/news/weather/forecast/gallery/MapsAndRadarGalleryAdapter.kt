/*
 * Lists gallery images as tappable title chips through a ListAdapter. A tap reports the tapped
 * position to a GalleryClickListener, so the caller can open the gallery at that image.
 */
package com.cylara.news.weather.forecast.gallery

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.network.model.GalleryImage
import com.nbcuni.nbcots.nbcdfw.android.R

/** The maps & radar gallery's cards; a tap opens the gallery at that card. */
class MapsAndRadarGalleryAdapter(
    private val analyticsManager: AnalyticsManager,
    private val listener: GalleryClickListener,
) : ListAdapter<GalleryImage, MapsAndRadarGalleryAdapter.ViewHolder>(Diff) {

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(parent.context).apply {
            setPadding(24, 48, 24, 48)
            setBackgroundResource(R.drawable.layer_chip)
        })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = getItem(position).title
        // The position is read from bindingAdapterPosition when the tap happens, not captured at
        // bind time, so it stays correct after items move. It can be NO_POSITION (-1) while the
        // row is being removed.
        holder.text.setOnClickListener { listener.onGalleryClick(holder.bindingAdapterPosition) }
    }

    interface GalleryClickListener {
        fun onGalleryClick(index: Int)
    }

    private object Diff : DiffUtil.ItemCallback<GalleryImage>() {
        /**
         * Items match by URL and contents compare with GalleryImage's equals, so a changed title
         * at the same URL rebinds the row in place.
         */
        override fun areItemsTheSame(oldItem: GalleryImage, newItem: GalleryImage) = oldItem.url == newItem.url

        override fun areContentsTheSame(oldItem: GalleryImage, newItem: GalleryImage) = oldItem == newItem
    }
}
