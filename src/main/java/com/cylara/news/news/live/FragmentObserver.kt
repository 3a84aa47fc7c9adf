/*
 * One observer class serves both of the Watch page's LiveData streams, told apart by kind, and
 * both only touch the fragment's binding. WatchRetryListener passes a retry straight to the
 * fragment.
 */
package com.cylara.news.news.live

import android.view.View
import androidx.lifecycle.Observer
import androidx.media3.common.util.UnstableApi
import com.cylara.news.network.ApiResult
import com.cylara.news.network.model.NewsFeedItem
import com.cylara.news.network.model.config.WatchData

/**
 * The Watch page's observers. Kind 0: the page (carouselUpdate) is drawn when it arrives, or the error view shows
 * why it did not. Kind 1: once the player has its stream (smilContent), an earlier error is cleared.
 */
@UnstableApi
class FragmentObserver(private val fragment: WatchFragment, private val kind: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        // Returning early keeps an update from reaching a binding that is not there.
        if (!fragment.isBindingReady) return
        val binding = fragment.binding
        if (kind == 0) {
            // A null value or Loading takes the empty branch and leaves the screen as it was.
            when (val result = value as ApiResult<*>?) {
                is ApiResult.Success<*> -> {
                    binding.error.visibility = View.GONE
                    val page = (result.data as WatchData).data
                    // The header comes before the text; either may be null, and the null keeps its
                    // slot in the list.
                    val items = arrayListOf<NewsFeedItem?>(page?.header, page?.text)
                    binding.content.setContent { WatchObserverWrapper(fragment, page?.video, items, page?.availableOn, result) }
                }
                is ApiResult.Error -> {
                    binding.error.visibility = View.VISIBLE
                    // Clearing the composed content leaves the error view as the only thing shown.
                    binding.content.setContent {}
                }
                else -> Unit
            }
        } else if (value != null) {
            binding.error.visibility = View.GONE
        }
    }
}

/** The error view's retry: loads the page and its guide again. */
@UnstableApi
class WatchRetryListener(private val fragment: WatchFragment) : () -> Unit {
    override fun invoke() = fragment.refreshWatchData()
}
