package com.cylara.news.ui.model

import com.cylara.news.core.ui.view.NbcAdView
import com.cylara.news.news.ui.model.ListItem

/** An ad slot of a list, shown by its own ad view (so no layout of its own). */
class GoogleAd(val adView: NbcAdView) : ListItem {
    override val viewType: Int
        get() = 20
    override val layoutId: Int
        get() = 0
}
