/*
 * Binds the two text views of a date picker item and fills them when its model is set.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.cylara.news.news.ui.model.DatePickerViewModel
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/date_picker_item; its variable [datePickerViewModel] is the day shown. */
class DatePickerItemBinding private constructor(
    private val rootView: View,
    val titleText: TextView,
    val subtitleText: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    /**
     * Assigning the model updates both texts right away; null clears them.
     */
    var datePickerViewModel: DatePickerViewModel? = null
        set(value) {
            field = value
            titleText.text = value?.datePickerItem?.day
            subtitleText.text = value?.datePickerItem?.monthDay
        }

    /** The views follow the variable as it is set, so nothing is left pending. */
    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DatePickerItemBinding {
            // Inflating against the parent without attaching gives the root the parent's layout
            // params but returns the item itself; it is added only when asked.
            val root = inflater.inflate(R.layout.date_picker_item, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * requireViewById throws when the layout lacks either id, so a mismatched layout fails at
         * bind time.
         */
        @JvmStatic
        fun bind(view: View) = DatePickerItemBinding(view, ViewCompat.requireViewById(view, R.id.titleText), ViewCompat.requireViewById(view, R.id.subtitleText))
    }
}
