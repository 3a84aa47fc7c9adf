/*
 * Flattens the map-layer config sections into one list of title rows and entry rows, and writes
 * taps into preference storage. updateLayers rebuilds the rows from the config, keeping only the
 * layers and overlays the current map offers, and each bind reads the stored choices to mark rows.
 * Layers and map types are single choice, while overlays toggle in a set. Every tap is tracked and
 * the whole list is redrawn.
 */
package com.cylara.news.weather.interactiveradar.settings

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.network.model.config.MapLayerConfig
import com.nbcuni.nbcots.nbcdfw.android.R
import com.wsi.mapsdk.map.WSIMapType
import com.wsi.mapsdk.map.WSIMapView

/**
 * The map-layer sheet: for each configured section its title, then its entries (the layers and overlays the map
 * has, the map types); a tap stores the choice, which the map then applies.
 */
class LayerAdapter(
    private val preferenceStorage: PreferenceStorage,
    private var mapView: WSIMapView,
    private val analyticsManager: AnalyticsManager,
) : RecyclerView.Adapter<LayerAdapter.ViewHolder>() {
    /** A row: a section title (type null) or an entry of that type. */
    private data class Row(val type: String?, val name: String)

    /**
     * Rebuilt in full by updateLayers, and adapter positions are indices into it.
     */
    private val rows = ArrayList<Row>()

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun updateLayers(context: Context, mapView: WSIMapView, configs: List<MapLayerConfig>) {
        this.mapView = mapView
        val map = mapView.wsiMap
        rows.clear()
        configs.forEach { section ->
            val available = when (section.type) {
                // Config names the map does not have are dropped. Other section types, such as map
                // types, pass through unfiltered.
                LAYER -> section.names.filter { name -> map.availableRasterLayers.any { it.name == name } }
                OVERLAY -> section.names.filter { name -> map.allGeoOverlays.any { it.name == name } }
                else -> section.names
            }
            // A section with no entries left gets no title row either.
            if (available.isEmpty()) return@forEach
            rows.add(Row(null, section.title))
            available.forEach { rows.add(Row(section.type, it)) }
        }
        notifyDataSetChanged()
    }

    private fun isChosen(row: Row): Boolean = when (row.type) {
        LAYER -> row.name == preferenceStorage.getSelectedLayer()
        OVERLAY -> row.name in preferenceStorage.getSelectedOverlays().orEmpty()
        // When no map type is stored, the light type's title counts as chosen.
        MAP_TYPE -> row.name == (preferenceStorage.getMapType() ?: WSIMapType.LIGHT.title)
        else -> false
    }

    private fun choose(row: Row) {
        when (row.type) {
            LAYER -> preferenceStorage.setSelectedLayer(row.name)
            OVERLAY -> {
                val overlays = preferenceStorage.getSelectedOverlays().orEmpty()
                // This toggles the overlay: tapping a chosen one removes it and tapping any other
                // adds it. A null stored set counts as empty.
                preferenceStorage.setSelectedOverlays(if (row.name in overlays) overlays - row.name else overlays + row.name)
            }
            MAP_TYPE -> preferenceStorage.setMapType(row.name)
        }
        // Sent for every tap, for example "overlay - X".
        analyticsManager.trackAction(ActionModule.WEATHER_CLICK, "${row.type} - ${row.name}")
        // All rows are redrawn because choosing a layer or map type also unmarks another row.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(TextView(parent.context).apply { setPadding(16, 24, 16, 24) })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = rows[position]
        val chosen = isChosen(row)
        // Chosen rows get a check-mark prefix in addition to the selected state.
        holder.text.text = if (chosen) "✓ ${row.name}" else row.name
        holder.text.isSelected = chosen
        holder.text.setTypeface(null, if (row.type == null) Typeface.BOLD else Typeface.NORMAL)
        // Title rows get no listener. The listener is set again on every bind because holders are
        // reused.
        holder.text.setOnClickListener(if (row.type == null) null else { _ -> choose(row) })
        // This must come after setOnClickListener, which makes the view clickable even when it is
        // given null.
        holder.text.isClickable = row.type != null
    }

    companion object {
        const val LAYER = "layer"
        const val OVERLAY = "overlay"
        const val MAP_TYPE = "mapType"
    }
}
