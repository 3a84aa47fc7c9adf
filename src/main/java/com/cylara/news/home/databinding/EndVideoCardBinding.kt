/*
 * Binds the end-of-video card layout in its different sizes. Views in every variant are required
 * and fail the bind when missing. firstCard, fourthCard, placeholder and firstCardButton are
 * looked up softly and stay null in variants that lack them. The card items get their own bindings
 * over the found views.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.cylara.news.news.ui.model.EndCardModel
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/end_video_card; fourthCard, placeholder and firstCardButton belong to layouts with more room. */
class EndVideoCardBinding private constructor(
    val constraintRoot: ConstraintLayout,
    val container: View,
    val timerText: TextView,
    val flyoutTimer: TextView,
    val firstCard: EndVideoCardItemBinding?,
    val secondCard: EndVideoCardItemBinding,
    val thirdCard: EndVideoCardItemBinding,
    val fourthCard: EndVideoCardItemBinding?,
    val placeholder: View?,
    val firstCardButton: View?,
    val playIcon: View,
    val closeIcon: View,
    val cancelButton: View,
) : ViewBinding {
    /**
     * A plain holder for the current end card; setting it does not touch any view.
     */
    var endCard: EndCardModel? = null

    override fun getRoot(): View = constraintRoot

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): EndVideoCardBinding {
            val root = inflater.inflate(R.layout.end_video_card, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a ConstraintLayout or the cast throws. Optional cards are bound only
         * when their view exists, so callers must null-check firstCard and fourthCard.
         */
        @JvmStatic
        fun bind(view: View) = EndVideoCardBinding(
            view as ConstraintLayout,
            ViewCompat.requireViewById(view, R.id.container),
            ViewCompat.requireViewById(view, R.id.timerText),
            ViewCompat.requireViewById(view, R.id.flyoutTimer),
            view.findViewById<View>(R.id.firstCard)?.let(EndVideoCardItemBinding::bind),
            EndVideoCardItemBinding.bind(ViewCompat.requireViewById(view, R.id.secondCard)),
            EndVideoCardItemBinding.bind(ViewCompat.requireViewById(view, R.id.thirdCard)),
            view.findViewById<View>(R.id.fourthCard)?.let(EndVideoCardItemBinding::bind),
            view.findViewById(R.id.placeholder),
            view.findViewById(R.id.firstCardButton),
            ViewCompat.requireViewById(view, R.id.playIcon),
            ViewCompat.requireViewById(view, R.id.closeIcon),
            ViewCompat.requireViewById(view, R.id.cancelButton),
        )
    }
}
