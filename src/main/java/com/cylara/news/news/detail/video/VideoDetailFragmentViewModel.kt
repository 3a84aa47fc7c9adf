/*
 * Builds the video detail list. A load waits for the related request, then takes the article
 * selected at that moment as the first entry. It replaces items with the result, fills videoUrls
 * by article id and publishes the same list through relatedVideos.
 */
package com.cylara.news.news.detail.video

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.news.core.other.UrlHelper
import com.cylara.news.data.repository.ContentRepository
import com.cylara.news.model.Article
import com.cylara.news.network.ApiResult
import com.cylara.news.ui.model.ListItemModel
import com.cylara.news.player.utils.PlayerUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

/**
 * The video detail's list: the selected article first, then its related videos from the content server. videoUrls
 * holds each article's clip address.
 */
@HiltViewModel
class VideoDetailFragmentViewModel @Inject constructor(
    val settings: PlayerUtils,
    private val contentRepository: ContentRepository,
    private val urlHelper: UrlHelper,
) : ViewModel() {
    val items = mutableListOf<ListItemModel>()
    val videoUrls = mutableMapOf<String, String?>()
    val relatedVideos = MutableLiveData<List<Article>>()
    var selectedArticle: Article? = null
        private set

    fun selectArticle(article: Article) {
        selectedArticle = article
    }

    fun loadRelatedVideos(id: String) {
        viewModelScope.launch {
            val related = contentRepository.get(urlHelper.pageUrl("videos/$id/related"), ListSerializer(Article.serializer()))
            // A result that is not Success counts as no related videos. That leaves only the
            // selected article, or an empty list when nothing is selected; selected A with related
            // B and C gives A, B, C.
            val articles = listOfNotNull(selectedArticle) + (related as? ApiResult.Success)?.data.orEmpty()
            items.clear()
            items.addAll(articles)
            // Articles without a post still get an entry, with a null address.
            articles.forEach { videoUrls[it.id] = it.post?.url }
            relatedVideos.value = articles
        }
    }
}
