package com.cylara.news.core.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The frame an ad view is placed in. */
open class BaseAdContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
