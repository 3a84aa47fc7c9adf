/*
 * Groups the callback interface a feed card uses to report link, bookmark, item and share taps.
 */
package com.cylara.news.adapter

import com.cylara.news.ui.model.ListItemModel

object NewsFeedAdapter {
    /** What a feed card's taps ask for. */
    interface OnItemClickListener {
        fun onLinkClick(item: ListItemModel)
        fun onBookmarkClick(item: ListItemModel)
        fun onItemClick(item: ListItemModel)
        fun onShareClick(item: ListItemModel)
    }
}
