/*
 * A mutable holder with no article and not first until the caller sets both.
 */
package com.cylara.news.news.ui.model

import com.cylara.news.model.Article

/** One card of the end card: the article it offers and whether it is the next one up. */
class EndCardModel {
    var article: Article? = null
    var isFirst: Boolean = false
}
