package com.cylara.news.core.utils

import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children

object ToolbarUtils {

    /**
     * Find a TextView that matches the exact text string and returns it from within the Toolbar.
     */
    fun getTextView(toolbar: Toolbar, text: CharSequence?): TextView? {
        // Only direct children are searched, by text alone. If title and subtitle hold equal text,
        // both lookups return the same first matching view.
        return toolbar.children.filterIsInstance<TextView>().find { view ->
            TextUtils.equals(view.text, text)
        }
    }

    /**
     * Find the Toolbar's Subtitle view and return it.
     */
    fun findSubtitleView(toolbar: Toolbar): TextView? {
        // Returns null when no child TextView shows the current subtitle, for example when none is
        // set.
        return getTextView(toolbar, toolbar.subtitle)
    }

    /**
     * Find the Toolbar's Title view and return it.
     */
    fun findTitleView(toolbar: Toolbar): TextView? {
        return getTextView(toolbar, toolbar.title)
    }


}
