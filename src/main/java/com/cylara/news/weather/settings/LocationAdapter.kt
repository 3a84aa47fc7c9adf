/*
 * Lists saved locations from LocationItemView entries and reports user actions through Listener.
 * While dragging, moveItem keeps a local order, and the whole list is reported once onDragFinished
 * is called. Organize mode shows delete buttons and hides the alert switches unless the adapter is
 * in alerts mode. Each bind sets all listeners again because holders are reused.
 */
package com.cylara.news.weather.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.home.databinding.ItemLocationBinding

/**
 * The saved locations: a tap on a row's action asks for the current location or background updates, its switch turns
 * alerts on or off (hidden in the alerts-only mode it is not), and in organize mode a row can be dragged or deleted.
 */
class LocationAdapter(val listener: Listener, private val isWeatherAlerts: Boolean) :
    RecyclerView.Adapter<LocationAdapter.ViewHolder>() {
    private val items = ArrayList<LocationItemView>()
    private var organizeMode = false

    class ViewHolder(val binding: ItemLocationBinding) : RecyclerView.ViewHolder(binding.root)

    fun setItems(newItems: List<LocationItemView>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun setOrganizeMode(enabled: Boolean) {
        organizeMode = enabled
        notifyDataSetChanged()
    }

    fun isOrganizeMode(): Boolean = organizeMode

    fun moveItem(from: Int, to: Int) {
        // The item is removed and then inserted, so moving 0 to 2 in A, B, C gives B, C, A.
        items.add(to, items.removeAt(from))
        notifyItemMoved(from, to)
    }

    /** A drag ended: the new order is handed on. */
    fun onDragFinished() {
        // Hands over a copy of the locations in their current order.
        listener.onLocationsReordered(ArrayList(items.map { it.location }))
    }

    fun locationAt(position: Int): SavedLocation = items[position].location

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemLocationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            name.text = item.name
            action.text = item.actionText
            action.isVisible = item.actionText != null
            // Does nothing for items whose requestsCurrent is null.
            action.setOnClickListener { item.requestsCurrent?.let(listener::onLocationRequested) }
            // The old listener is removed before isChecked is set. Otherwise, rebinding a reused
            // row would report a change for the item it showed before.
            alerts.setOnCheckedChangeListener(null)
            alerts.isChecked = item.alertsEnabled
            // The switch is hidden only in organize mode when isWeatherAlerts is false.
            alerts.isVisible = !organizeMode || isWeatherAlerts
            alerts.setOnCheckedChangeListener { _, checked -> item.setAlertsEnabled(checked) }
            delete.isVisible = organizeMode
            delete.setOnClickListener { listener.onDeleteClicked(item.location) }
        }
    }

    interface Listener {
        fun onLocationsReordered(locations: ArrayList<SavedLocation>)
        fun onLocationRequested(requestCurrent: Boolean)
        fun onDeleteClicked(savedLocation: SavedLocation)
        fun onLocationSwiped(savedLocation: SavedLocation)
    }
}
