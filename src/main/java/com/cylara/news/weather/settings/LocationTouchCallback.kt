/*
 * Switches the row gestures of the locations list between two modes. With drag enabled, a long
 * press drags rows vertically and swiping is off; otherwise rows swipe sideways and cannot be
 * dragged. Each drag step moves the item in the adapter at once, but the adapter hears that the
 * drag ended only once, when the row is released.
 */
package com.cylara.news.weather.settings

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Drags rows up and down while enabled (organize mode); otherwise a sideways swipe picks the row's location. */
class LocationTouchCallback(private val adapter: LocationAdapter) : ItemTouchHelper.Callback() {
    private var dragEnabled = false
    private var dragged = false

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    override fun isLongPressDragEnabled(): Boolean = dragEnabled

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (dragEnabled) makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        else makeMovementFlags(0, ItemTouchHelper.START or ItemTouchHelper.END)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.moveItem(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        // Records that this gesture moved something, so a long press released in place does not
        // count as a reorder.
        dragged = true
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.bindingAdapterPosition
        // Rebinding the row brings back the view the swipe slid away, so the row stays in the
        // list.
        adapter.notifyItemChanged(position)
        adapter.listener.onLocationSwiped(adapter.locationAt(position))
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (dragged) adapter.onDragFinished()
        dragged = false
    }
}
