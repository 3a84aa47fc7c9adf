package com.cylara.news.videoplayer

import android.os.Parcelable
import com.cylara.news.model.room.DefaultFastGuideItemModel
import kotlinx.parcelize.Parcelize

/**
 * How a host wants its player: autoplay, muted start, a play request, where to start; sectionId and assetId go into
 * the stream's ad parameters (app version and page), playbackRecord is the guide entry being played.
 */
@Parcelize
data class PlayerConfig(
    val isAutoPlayEnabled: Boolean? = null,
    val isMutedByDefault: Boolean? = null,
    val isPlayRequested: Boolean? = null,
    val startPosition: Long? = null,
    val sectionId: String? = null,
    val assetId: String? = null,
    val playbackRecord: DefaultFastGuideItemModel? = null,
) : Parcelable
