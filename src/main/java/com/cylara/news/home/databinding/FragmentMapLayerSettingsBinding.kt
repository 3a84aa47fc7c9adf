/*
 * Wraps the inflated map layer settings layout and keeps direct references to its list, close
 * button, toggle label and header, so callers look each view up only once. An instance comes from
 * inflate, which builds the view tree first, or from bind, which resolves the children of a tree
 * that already exists.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_map_layer_settings. */
class FragmentMapLayerSettingsBinding private constructor(
    private val rootView: View,
    val recyclerView: RecyclerView,
    val closeButton: ImageView,
    val toggleButton: TextView,
    val header: LinearLayout,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentMapLayerSettingsBinding {
            // The inflater never attaches the root itself; attaching happens on the next line, so
            // bind always receives a finished tree. If attachToParent is true but parent is null,
            // the root is returned unattached.
            val root = inflater.inflate(R.layout.fragment_map_layer_settings, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentMapLayerSettingsBinding(view, ViewCompat.requireViewById(view, R.id.recyclerView), ViewCompat.requireViewById(view, R.id.closeButton), ViewCompat.requireViewById(view, R.id.toggleButton), ViewCompat.requireViewById(view, R.id.header))
    }
}
