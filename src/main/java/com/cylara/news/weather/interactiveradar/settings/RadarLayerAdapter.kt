/*
 * Shows a fixed map-layers button at position 0 followed by the quick layers, so adapter position
 * p holds layers[p - 1]. Tapping a layer stores its id as the selected layer and redraws the list
 * so the old selection clears. Tapping the button calls onSettings.
 */
package com.cylara.news.weather.interactiveradar.settings

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.weather.interactiveradar.RadarLayer
import com.nbcuni.nbcots.nbcdfw.android.R

/** The map's quick layer list: first the map-layers button, then the layers; a tap selects the layer. */
class RadarLayerAdapter(
    private val preferenceStorage: PreferenceStorage,
    private val analyticsManager: AnalyticsManager,
    private val onSettings: () -> Unit,
) : RecyclerView.Adapter<RadarLayerAdapter.ViewHolder>() {
    /**
     * Holds only the layers, not the button row.
     */
    private val layers = ArrayList<RadarLayer>()

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setLayers(newLayers: List<RadarLayer>) {
        layers.clear()
        layers.addAll(newLayers)
        notifyDataSetChanged()
    }

    fun clearLayers() {
        layers.clear()
        notifyDataSetChanged()
    }

    /** Shows another name for the layer at this adapter position (the layers start at 1). */
    fun updateLayerName(name: String, position: Int) {
        val index = position - 1
        // Positions outside the layers, including the button at position 0, are ignored.
        if (index !in layers.indices) return
        // Copies the layer with the new name and keeps its id, so the selection is unaffected.
        layers[index] = layers[index].copy(name = name)
        notifyItemChanged(position)
    }

    /**
     * One more than the number of layers, for the button, so an empty list still shows the button.
     */
    override fun getItemCount(): Int = layers.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(TextView(parent.context).apply {
            setPadding(24, 16, 24, 16)
            setBackgroundResource(R.drawable.layer_chip)
        })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == 0) {
            holder.text.setText(R.string.map_layers)
            // Clears any selection left over from a layer row this holder showed before.
            holder.text.isSelected = false
            holder.text.setOnClickListener { onSettings() }
            return
        }
        val layer = layers[position - 1]
        holder.text.text = layer.name
        // A row is selected when its id, not its shown name, matches the stored layer.
        holder.text.isSelected = layer.id == preferenceStorage.getSelectedLayer()
        holder.text.setOnClickListener {
            preferenceStorage.setSelectedLayer(layer.id)
            analyticsManager.trackAction(ActionModule.WEATHER_CLICK, "layer - ${layer.id}")
            notifyDataSetChanged()
        }
    }
}
