/*
 * Keeps the live guide in a StateFlow that starts as Loading. Each refresh fetches in
 * viewModelScope and replaces the value with whatever the repository returns.
 */
package com.cylara.news.news.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.news.core.other.UrlHelper
import com.cylara.news.data.repository.ContentRepository
import com.cylara.news.model.room.DefaultFastGuideItemModel
import com.cylara.news.network.ApiResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

/** The live channel's programme guide, loaded at once and again on refreshSchedule. */
@HiltViewModel
class LiveViewModel @Inject constructor(
    private val contentRepository: ContentRepository,
    private val urlHelper: UrlHelper,
) : ViewModel() {
    private val _schedule = MutableStateFlow<ApiResult<List<DefaultFastGuideItemModel>>>(ApiResult.Loading)
    /**
     * Read-only to collectors, with the element type erased, so they check and cast the result
     * themselves.
     */
    val schedule: StateFlow<ApiResult<*>> = _schedule

    init {
        refreshSchedule()
    }

    fun refreshSchedule() {
        viewModelScope.launch {
            // Loading is not set again here, so the last result stays until the new one arrives.
            _schedule.value = contentRepository.get(urlHelper.scheduleUrl(), ListSerializer(DefaultFastGuideItemModel.serializer()))
        }
    }
}
