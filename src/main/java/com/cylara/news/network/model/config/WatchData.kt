/*
 * Wraps the Watch page JSON, which nests everything under data. Each part of the page is nullable,
 * so an empty or partial response still decodes.
 */
package com.cylara.news.network.model.config

import com.cylara.news.network.model.FastAvailableOn
import com.cylara.news.network.model.Header
import com.cylara.news.network.model.Text
import com.cylara.news.network.model.VideoItem
import kotlinx.serialization.Serializable

/** The Watch page: its live stream, the stream's description, where else to watch it, and its share link. */
@Serializable
data class WatchData(val data: WatchPage? = null)

/**
 * Reuses the feed item types, so the header, text and availability blocks carry their fixed kinds.
 */
@Serializable
data class WatchPage(
    val meta: WatchMeta? = null,
    val video: VideoItem? = null,
    val header: Header? = null,
    val text: Text? = null,
    val availableOn: FastAvailableOn? = null,
)

@Serializable
data class WatchMeta(val watchPageBranchUrl: String? = null)
