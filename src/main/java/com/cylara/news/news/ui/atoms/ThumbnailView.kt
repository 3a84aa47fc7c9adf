package com.cylara.news.news.ui.atoms

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.drawable.p
import com.facebook.drawee.view.SimpleDraweeView
import com.cylara.news.home.StyleableAttrs
import com.nbcuni.nbcots.nbcdfw.android.R

class ThumbnailView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : SimpleDraweeView(context, attrs, defStyle) {

    init {
        hierarchy.w(R.drawable.placeholder, p.c.i_3)
        val styledAttributes = context.obtainStyledAttributes(
            attrs, StyleableAttrs.ThumbnailView, 0, 0
        )
        // Index 0 of the ThumbnailView styleable defaults to false. With null attrs, the defaults
        // apply.
        val circularCrop = styledAttributes.getBoolean(0, false)
        val scalingType = if (circularCrop) p.c.h_2 else p.c.i_3
        // p.c.h_2 replaces p.c.i_3 only when the flag is set.
        hierarchy.u(scalingType)
        // The TypedArray must be recycled once its values are read.
        styledAttributes.recycle()
    }

}
