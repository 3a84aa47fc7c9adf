/*
 * Inflates the no-scores layout into a LinearLayout when the view is built, and it has no other
 * behaviour.
 */
package com.cylara.news.news.ui.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.cylara.news.home.databinding.NoScoresAvailableBinding

/**
 * Custom View to show no scores available
 **/
class NoScoresAvailableView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Inflating with attachToParent set to true adds the layout's views as children of this view.
     */
    private val binding: NoScoresAvailableBinding =
        NoScoresAvailableBinding.inflate(LayoutInflater.from(context), this, true)
}
