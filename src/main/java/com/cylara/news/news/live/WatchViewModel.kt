/*
 * Loads the Watch page and keeps the screen's state across view recreation. Construction finds the
 * first tab whose link contains the watch tab path and loads it. carouselUpdate goes to Loading at
 * once, then to the repository's result, and the other fields are plain state the fragment reads
 * and writes.
 */
package com.cylara.news.news.live

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.other.UrlHelper
import com.cylara.news.data.repository.ContentRepository
import com.cylara.news.model.room.DefaultFastGuideItemModel
import com.cylara.news.network.ApiResult
import com.cylara.news.network.model.VideoItem
import com.cylara.news.network.model.config.TopNavItem
import com.cylara.news.network.model.config.WatchData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The Watch page (carouselUpdate) of the config's watch tab, loaded when first asked for, and what the page shows now:
 * its video, the guide entry on air and the page's share link; currentTimestampMillis is when the page was left.
 */
@HiltViewModel
class WatchViewModel @Inject constructor(
    val configUtils: ConfigUtils,
    private val contentRepository: ContentRepository,
    private val urlHelper: UrlHelper,
) : ViewModel() {
    var currentTimestampMillis: Long = 0L
    var currentVideo: VideoItem? = null
    var fastGuideItemModel: DefaultFastGuideItemModel? = null
    var watchPageBranchUrl: String? = null
    val carouselUpdate = MutableLiveData<ApiResult<WatchData>?>()

    init {
        // With no tab bar items or no matching tab, nothing loads and carouselUpdate stays null.
        configUtils.tabBarItems?.find { it.url?.contains("://tab/watch") == true }?.let(::getWatchPage)
    }

    /** Loads the page named by the tab's link (`<scheme>://tab/watch` → the "watch" page). */
    fun getWatchPage(tabBarItem: TopNavItem) {
        // A null link returns before Loading is set. A link without the marker yields the whole
        // link, since substringAfter returns its input when the delimiter is absent.
        val page = tabBarItem.url?.substringAfter("://tab/") ?: return
        carouselUpdate.value = ApiResult.Loading
        viewModelScope.launch {
            carouselUpdate.value = contentRepository.get(urlHelper.pageUrl(page), WatchData.serializer())
        }
    }
}
