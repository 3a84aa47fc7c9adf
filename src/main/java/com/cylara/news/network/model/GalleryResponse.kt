package com.cylara.news.network.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A page of content items with the page's meta data. */
@Serializable
data class GalleryResponse(val meta: ScoreMeta? = null, val itemPage: ItemPage? = null)

/** The items of a content page and the address of the next page, if any. */
@Serializable
data class ItemPage(val items: ArrayList<MediaItem2>? = null, val nextPage: String? = null)

@Serializable
data class ScoreMeta(val id: String? = null)

/** An item of a content page; its JSON "type" names the kind. */
@Serializable
sealed class MediaItem2

/** A gallery: its title and images. */
@Serializable
@SerialName("gallery")
@Parcelize
data class GalleryItem(val title: String? = null, val items: List<GalleryImage> = emptyList()) : MediaItem2(), Parcelable

@Serializable
@Parcelize
data class GalleryImage(val title: String? = null, val url: String? = null) : Parcelable

/** A video: its title, thumbnail and where it plays from. */
@Serializable
@SerialName("video")
data class VideoItem(val title: String? = null, val thumbnailUrl: String? = null, val url: String? = null) : MediaItem2()
