/*
 * Tags feed items with a Kind so that mixed lists can be told apart. Header, Text and
 * FastAvailableOn fix their kind in a getter with no backing field, so it is never read from or
 * written to JSON.
 */
package com.cylara.news.network.model

import kotlinx.serialization.Serializable

enum class Kind {
    VIDEO,
    HEADER,
    TEXT,
    FAST_AVAILABLE_ON,
}

/** An item of a content page, told apart by its kind. */
interface NewsFeedItem {
    /**
     * Nullable because VideoItem takes its kind from a constructor parameter, which can be null.
     */
    val kind: Kind?
}

@Serializable
data class Header(val title: String? = null) : NewsFeedItem {
    override val kind: Kind get() = Kind.HEADER
}

@Serializable
data class Text(val text: String? = null) : NewsFeedItem {
    override val kind: Kind get() = Kind.TEXT
}

/** Where else the channel can be watched: the platforms and a link to them. */
@Serializable
data class FastAvailableOn(val title: String? = null, val platforms: List<String> = emptyList(), val url: String? = null) : NewsFeedItem {
    override val kind: Kind get() = Kind.FAST_AVAILABLE_ON
}
