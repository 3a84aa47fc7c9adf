/*
 * Binds one end-card item, whose text is the title of the card's article.
 */
package com.cylara.news.home.databinding

import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.cylara.news.news.ui.model.EndCardModel
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/end_video_card_item. */
class EndVideoCardItemBinding private constructor(
    private val rootView: View,
    val cardView: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    /** Shows the card's article. */
    fun bind(model: EndCardModel) {
        // A model without an article, or with no title, clears the text.
        cardView.text = model.article?.title
    }

    companion object {
        @JvmStatic
        fun bind(view: View) = EndVideoCardItemBinding(view, ViewCompat.requireViewById(view, R.id.cardView))
    }
}
