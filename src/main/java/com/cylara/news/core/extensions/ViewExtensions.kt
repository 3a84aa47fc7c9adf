package com.cylara.news.core.extensions

import android.view.View

/** Sets the view's start padding, keeping the others. */
fun View.paddingStart(start: Int) = setPaddingRelative(start, paddingTop, paddingEnd, paddingBottom)
