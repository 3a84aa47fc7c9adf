/*
 * Shows search results as plain text rows, held in the adapter's own list, which setLocations
 * replaces as a whole.
 */
package com.cylara.news.weather.settings

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.data.room.model.SavedLocation

/** The location search's results; a tap picks one. */
class PlaceholderAdapter(private val listener: Listener) : RecyclerView.Adapter<PlaceholderAdapter.ViewHolder>() {
    private val locations = ArrayList<SavedLocation>()

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * The entries are copied into the adapter's list, so later changes to the passed list don't
     * show; null leaves the list empty.
     */
    fun setLocations(newLocations: ArrayList<SavedLocation>?) {
        locations.clear()
        newLocations?.let(locations::addAll)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = locations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(parent.context).apply { setPadding(32, 36, 32, 36) })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val location = locations[position]
        holder.text.text = location.name
        // Set on every bind because holders are reused, so a click always reports the location the
        // row now shows.
        holder.text.setOnClickListener { listener.onLocationSelected(location) }
    }

    interface Listener {
        fun onLocationSelected(savedLocation: SavedLocation)
    }
}
