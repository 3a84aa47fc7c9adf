/*
 * Screen-size checks. isTablet reads a boolean resource that can differ by resource qualifier,
 * while isLargeScreen tests the configuration's screen size class.
 */
package com.cylara.news.core.extensions

import android.content.Context
import android.content.res.Configuration
import com.nbcuni.nbcots.nbcdfw.android.R

fun Context.isTablet(): Boolean = resources.getBoolean(R.bool.isATablet)

/** A large or extra-large screen. */
fun Context.isLargeScreen(): Boolean =
    (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
