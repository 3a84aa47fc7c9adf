/*
 * Holds the views of one location row: the name, an action label, an alerts switch and a delete
 * label.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/item_location. */
class ItemLocationBinding private constructor(
    private val rootView: View,
    val name: TextView,
    val action: TextView,
    val alerts: SwitchCompat,
    val delete: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemLocationBinding {
            val root = inflater.inflate(R.layout.item_location, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = ItemLocationBinding(view, ViewCompat.requireViewById(view, R.id.name), ViewCompat.requireViewById(view, R.id.action), ViewCompat.requireViewById(view, R.id.alerts), ViewCompat.requireViewById(view, R.id.delete))
    }
}
