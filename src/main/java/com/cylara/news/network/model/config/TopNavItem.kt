package com.cylara.news.network.model.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** A tab: its title and the link that opens it, `<market_scheme>://tab/<name>[/<sub tab>]`, or the feed it shows; items: its own tabs. */
@Serializable
@Parcelize
data class TopNavItem(val title: String? = null, val url: String? = null, val items: ArrayList<TopNavItem>? = null) : Parcelable
