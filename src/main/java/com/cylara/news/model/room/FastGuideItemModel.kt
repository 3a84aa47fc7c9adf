/*
 * Describes a guide entry by its title and its start and end times, held as strings. The default
 * implementation adds a description and can be read from JSON or passed in a Parcel.
 */
package com.cylara.news.model.room

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** One programme of a FAST channel's guide. */
interface FastGuideItemModel {
    val title: String?
    val startTime: String?
    val endTime: String?
}

@Serializable
@Parcelize
data class DefaultFastGuideItemModel(
    override val title: String? = null,
    override val startTime: String? = null,
    override val endTime: String? = null,
    val description: String? = null,
) : FastGuideItemModel, Parcelable
