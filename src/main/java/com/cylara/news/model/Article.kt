package com.cylara.news.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A news item: what the in-app browser opens and shares. */
@Parcelize
data class Article(
    val canonicalUrl: String = "",
    val title: String = "",
    val thumbnailUrl: String = "",
    val secondaryThumbnailUrl: String = "",
    val description: String = "",
    val subtitle: String = "",
) : Parcelable
