/*
 * Is both a MediaItem2, decoded under the "video" type name, and a NewsFeedItem, so the same class
 * serves content pages and feed lists and can be passed in a Parcel. Every field has a default, so
 * a sparse JSON object still decodes.
 */
package com.cylara.news.network.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A video of the content feeds. sourceId is where its stream is described: a SMIL document's URL, or an m3u8
 * playlist's URL with ad macros in its query; url is the video's page.
 */
@Serializable
@SerialName("video")
@Parcelize
data class VideoItem(
    val id: String? = null,
    val platformId: String? = null,
    val title: String? = null,
    val description: String? = null,
    val shortDescription: String? = null,
    val duration: Int? = null,
    val autoPlay: Boolean? = null,
    val isLive: Boolean = false,
    val contentSource: String? = null,
    val seasonNumber: String? = null,
    val seriesName: String? = null,
    val genre: String? = null,
    val category: String? = null,
    val sourceId: String? = null,
    val url: String? = null,
    val image: Image? = null,
    override val kind: Kind? = Kind.VIDEO,
    val keywords: List<String>? = null,
    val tags: List<String>? = null,
    val categories: List<String>? = null,
    val sponsor: Sponsor? = null,
) : MediaItem2(), NewsFeedItem, Parcelable

/**
 * Nested inside VideoItem, so it has to be Parcelable and serializable for VideoItem to be either.
 */
@Serializable
@Parcelize
data class Image(val url: String? = null) : Parcelable

@Serializable
@Parcelize
data class Sponsor(val name: String? = null) : Parcelable
