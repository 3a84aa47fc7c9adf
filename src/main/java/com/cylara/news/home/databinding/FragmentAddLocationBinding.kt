/*
 * Binds the add-location screen: its toolbar, name text, add button and an optional background.
 * Setting item shows that location's name at once.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.cylara.news.weather.settings.LocationItemView
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_add_location; its variable item shows the location's name. */
class FragmentAddLocationBinding private constructor(
    private val rootView: View,
    val toolbar: Toolbar,
    val locationName: TextView,
    val addButton: Button,
    val background: View?,
) : ViewBinding {
    override fun getRoot(): View = rootView

    /**
     * Assigning null clears the name text; nothing else reacts to the value.
     */
    var item: LocationItemView? = null
        set(value) {
            field = value
            locationName.text = value?.name
        }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAddLocationBinding {
            val root = inflater.inflate(R.layout.fragment_add_location, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * background is looked up softly and is null in layout variants without it; the other
         * three are required.
         */
        @JvmStatic
        fun bind(view: View) = FragmentAddLocationBinding(view, ViewCompat.requireViewById(view, R.id.toolbar),
            ViewCompat.requireViewById(view, R.id.locationName), ViewCompat.requireViewById(view, R.id.addButton), view.findViewById(R.id.background))
    }
}
