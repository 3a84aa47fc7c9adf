/*
 * Lays itself out vertically from layout view_retry, and hides itself before running the retry
 * callback.
 */
package com.cylara.news.core.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import com.nbcuni.nbcots.nbcdfw.android.R

/** "Something went wrong" with a retry button; the listener runs on retry. */
class RetryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
        // Inflating with this view as parent and attaching adds the layout's views straight into
        // this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_retry, this, true)
    }

    fun setListener(listener: () -> Unit) {
        findViewById<Button>(R.id.retryButton)!!.setOnClickListener {
            // The view hides first, so a retry that fails again has to show it again; a later
            // setListener replaces the earlier callback.
            visibility = GONE
            listener()
        }
    }
}
