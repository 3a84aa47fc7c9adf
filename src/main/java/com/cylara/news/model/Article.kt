/*
 * Carries one news item through JSON and through a Parcel. Every field has a default, so missing
 * JSON keys give empty strings or nulls instead of failing.
 */
package com.cylara.news.model

import android.os.Parcelable
import com.cylara.news.network.model.VideoItem
import com.cylara.news.ui.model.ListItemModel
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** A news item: what the in-app browser opens and shares, and the story card of the feeds; post is the video it opens. */
@Serializable
@Parcelize
data class Article(
    val canonicalUrl: String = "",
    val title: String = "",
    val thumbnailUrl: String = "",
    val secondaryThumbnailUrl: String = "",
    val description: String = "",
    val subtitle: String = "",
    val id: String = "",
    val itemTitle: String? = null,
    val contentId: String? = null,
    val section: String? = null,
    val url: String? = null,
    val videoUrl: String? = null,
    val post: VideoItem? = null,
) : ListItemModel, Parcelable {
    /**
     * Declared in the body, so it is not part of equals, hashCode or copy, and it is neither
     * serialized nor parceled. A copied, decoded or unparcelled article always starts
     * unbookmarked.
     */
    @Transient
    @IgnoredOnParcel
    var isBookmarked: Boolean = false
}
