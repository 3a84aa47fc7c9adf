package com.cylara.news.network.model.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The tabs a screen shows along its top. */
@Parcelize
data class TopNavArgs(val items: ArrayList<TopNavItem>?) : Parcelable
