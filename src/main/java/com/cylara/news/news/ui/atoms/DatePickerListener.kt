/*
 * A single callback that carries the selection's position and item, plus the silent flag.
 */
package com.cylara.news.news.ui.atoms

import com.cylara.news.network.model.DatePickerItem

/** Told which day a [DatePickerView] selects; silent for a selection set by code rather than a tap. */
interface DatePickerListener {
    fun onDateSelected(position: Int, datePickerItem: DatePickerItem, silent: Boolean)
}
