/*
 * A Fresco image view that shows a centre-cropped placeholder until its image loads and reads one
 * XML attribute to choose how the loaded image is scaled.
 */
package com.cylara.news.news.ui.atoms

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.nbcuni.nbcots.nbcdfw.android.R

class ThumbnailView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : SimpleDraweeView(context, attrs, defStyle) {

    init {
        hierarchy.setPlaceholderImage(R.drawable.placeholder, ScalingUtils.ScaleType.CENTER_CROP)
        // Reads the ThumbnailView styleable from the XML attributes, treating a missing
        // circularCrop as false, and recycles the typed array after the flag is read.
        val styledAttributes = context.obtainStyledAttributes(
            attrs, R.styleable.ThumbnailView, 0, 0
        )
        val circularCrop = styledAttributes.getBoolean(R.styleable.ThumbnailView_circularCrop, false)
        val scalingType = if (circularCrop) ScalingUtils.ScaleType.CENTER_INSIDE else ScalingUtils.ScaleType.CENTER_CROP
        // Centre-inside replaces centre-crop only when the flag is set.
        hierarchy.setActualImageScaleType(scalingType)
        styledAttributes.recycle()
    }

}
