/*
 * Binds the date picker layout and its list. inflate inflates against the parent so the layout
 * gets its layout params, adds it only when asked, and always returns the inflated root.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/date_picker_view. */
class DatePickerViewBinding private constructor(
    private val rootView: View,
    val recyclerView: RecyclerView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DatePickerViewBinding {
            // The root is added by hand because inflating with attach true would return the
            // parent, not this layout.
            val root = inflater.inflate(R.layout.date_picker_view, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = DatePickerViewBinding(view, ViewCompat.requireViewById(view, R.id.recyclerView))
    }
}
