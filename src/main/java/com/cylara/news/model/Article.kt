package com.cylara.news.model

import android.os.Parcelable
import com.cylara.news.network.model.VideoItem
import com.cylara.news.ui.model.ListItemModel
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** A story card of the feeds; post is the content it opens (a video). */
@Serializable
@Parcelize
data class Article(
    val id: String,
    val title: String? = null,
    val itemTitle: String? = null,
    val contentId: String? = null,
    val section: String? = null,
    val url: String? = null,
    val canonicalUrl: String? = null,
    val videoUrl: String? = null,
    val thumbnailUrl: String? = null,
    val post: VideoItem? = null,
) : ListItemModel, Parcelable {
    @Transient
    @IgnoredOnParcel
    var isBookmarked: Boolean = false
}
