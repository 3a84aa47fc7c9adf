/*
 * Builds the scrolling content under the lead video: the live guide from liveViewModel's schedule,
 * or a logo placeholder until the schedule succeeds, then a stream description and an availability
 * panel. When the feed's video is a VideoItem it also stores that video, the last guide item and
 * the page's branch URL in watchViewModel and passes them to WatchFragment.updateLeadVideo. This
 * work happens during composition, so it repeats on every recomposition, including each new
 * schedule value.
 */
package com.cylara.news.news.live

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cylara.news.model.room.DefaultFastGuideItemModel
import com.cylara.news.model.room.FastGuideItemModel
import com.cylara.news.network.ApiResult
import com.cylara.news.network.dataOrNull
import com.cylara.news.network.model.FastAvailableOn
import com.cylara.news.network.model.Header
import com.cylara.news.network.model.Kind
import com.cylara.news.network.model.NewsFeedItem
import com.cylara.news.network.model.Text
import com.cylara.news.network.model.VideoItem
import com.cylara.news.network.model.config.WatchData
import com.cylara.news.ui.compose.FastAvailableView
import com.cylara.news.ui.compose.FastGuideView
import com.cylara.news.ui.compose.StreamDescriptionView

@Composable
internal fun WatchObserverItems(
    fragment: WatchFragment,
    video: NewsFeedItem?,
    fastAvailableItems: ArrayList<NewsFeedItem?>,
    meta: NewsFeedItem?,
    pageResult: ApiResult<*>?
) {
    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
        // Starts as Loading until the schedule flow emits, and collection pauses while the
        // lifecycle is below STARTED.
        val schedule = fragment.liveViewModel.schedule.collectAsStateWithLifecycle(ApiResult.Loading)
        var defaultFastGuideItemModel: DefaultFastGuideItemModel? = null
        if (schedule.value is ApiResult.Success<*>) {
            val result = schedule.value
            val guideItems = result.dataOrNull() as List<FastGuideItemModel>
            if (guideItems.isNotEmpty()) {
                Spacer(modifier = Modifier.height(2.dp))
                FastGuideView(guideItems)
                // Analytics fire only once a player child exists, once per first guide item rather
                // than on every recomposition. guideItems[0] exists because of the isNotEmpty check.
                if (fragment.playerFragment != null) {
                    LaunchedEffect(guideItems[0]) {
                        fragment.analyticsManager.addStreamDetails()
                        fragment.analyticsManager.enterFastGuideScreen(guideItems[0])
                    }
                }
                Spacer(modifier = Modifier.height(30.dp))
                // For a guide [A, B] where B is a DefaultFastGuideItemModel this is B; for [A]
                // where A is another type it stays null, and the player then gets no playback
                // record.
                defaultFastGuideItemModel =
                    guideItems.lastOrNull() as? DefaultFastGuideItemModel
            }
        } else {
            // Any schedule state other than success, Loading or a failure, shows the placeholder
            // instead of the guide.
            Spacer(modifier = Modifier.height(2.dp))
            fragment.renderLogoView()
            Spacer(modifier = Modifier.height(30.dp))
        }
        if (video is VideoItem) {
            // Stored in the activity-scoped model so WatchFragment's resume block can rebuild the
            // lead video after its view is recreated.
            fragment.watchViewModel.currentVideo = video
            fragment.watchViewModel.fastGuideItemModel = defaultFastGuideItemModel
            // Whenever video is a Video, pageResult must be a Success holding WatchData, or this
            // cast throws.
            fragment.watchViewModel.watchPageBranchUrl =
                ((pageResult as ApiResult.Success<*>).data as WatchData).data?.meta?.watchPageBranchUrl

            // Called again on each recomposition; the tag check inside stops a second player from
            // being added once the first is registered.
            WatchFragment.updateLeadVideo(
                fragment,
                video,
                defaultFastGuideItemModel,
                fragment.watchViewModel.watchPageBranchUrl
            )
        }
        // Takes the first item of each kind; an item of that kind but of another class gives null.
        StreamDescriptionView(
            headerText = fastAvailableItems.find { it?.kind == Kind.HEADER } as? Header,
            bodyText = fastAvailableItems.find { it?.kind == Kind.TEXT } as? Text
        )
        // Only a FastAvailableOn meta shows the availability panel, which navigates through the
        // fragment's navigator.
        if (meta != null && meta is FastAvailableOn) {
            FastAvailableView(meta, fragment.navigator)
        }
    }
}
