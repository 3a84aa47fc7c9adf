/*
 * Implementations such as GoogleAd return a fixed view type and layout id from getters.
 */
package com.cylara.news.news.ui.model

/** A row of a content list: its view type and the layout that shows it. */
interface ListItem {
    val viewType: Int
    val layoutId: Int
}
