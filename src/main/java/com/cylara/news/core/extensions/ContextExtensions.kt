package com.cylara.news.core.extensions

import android.content.Context
import com.nbcuni.nbcots.nbcdfw.android.R

fun Context.isTablet(): Boolean = resources.getBoolean(R.bool.isATablet)
