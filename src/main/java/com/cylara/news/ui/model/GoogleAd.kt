/*
 * Pairs an ad view with mutable targeting and status holders that callers fill in place. The two
 * getters return fixed values: view type 20 and layout id 0.
 */
package com.cylara.news.ui.model

import com.cylara.news.core.ui.view.NbcAdView
import com.cylara.news.news.ui.model.ListItem

/**
 * An ad slot of a list, shown by its own ad view (so no layout of its own); ads is its targeting, status whether it
 * was requested with that targeting.
 */
class GoogleAd(val adView: NbcAdView) : ListItem, ListItemModel {
    override val viewType: Int
        get() = 20
    override val layoutId: Int
        get() = 0

    val ads = Targeting()
    val status = Status()

    class Targeting(var contentId: String? = null, var articleId: String? = null, var keywords: String = "", var sponsor: String = "")

    class Status(var isLoaded: Boolean = false)
}
