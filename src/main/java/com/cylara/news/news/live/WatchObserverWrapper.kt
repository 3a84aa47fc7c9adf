/*
 * Wraps WatchObserverItems in the app's dark theme with market colours and passes every argument
 * through unchanged, so the watch content always renders dark.
 */
package com.cylara.news.news.live

import androidx.compose.runtime.Composable
import com.cylara.news.core.utils.MarketUtils
import com.cylara.news.network.ApiResult
import com.cylara.news.network.model.NewsFeedItem
import com.cylara.news.ui.compose.theme.NBCULTheme

@Composable
internal fun WatchObserverWrapper(
    fragment: WatchFragment,
    video: NewsFeedItem?,
    fastAvailableItems: ArrayList<NewsFeedItem?>,
    meta: NewsFeedItem?,
    pageResult: ApiResult<*>?
) {
    NBCULTheme(
        darkTheme = true,
        marketColors = MarketUtils.useMarketTheme()
    ) {
        WatchObserverItems(fragment, video, fastAvailableItems, meta, pageResult)
    }
}
