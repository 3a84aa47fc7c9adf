/*
 * Keeps bookmark ids in memory in a state flow. toggleBookmark flips an id and reports the new
 * state to analytics, addBookmark adds an id only while signed in, and isBookmarked exposes a flow
 * per id. Nothing here persists the set.
 */
package com.cylara.news.news.dashboard

import androidx.lifecycle.ViewModel
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.core.auth.AuthRepository
import com.cylara.news.model.Article
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map

/** The signed-in user's saved items; without a user nothing is saved. */
@HiltViewModel
class DashboardComposeViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val analyticsManager: AnalyticsManager,
) : ViewModel() {
    val isLoggedIn: StateFlow<Boolean> = authRepository.isLoggedIn
    /**
     * Holds ids only; adding an id that is already present changes nothing, since it is a set.
     */
    private val bookmarks = MutableStateFlow<Set<String>>(emptySet())

    suspend fun toggleBookmark(item: Article, bookmarkId: String, template: Template, contentType: ContentType) {
        // With {"a"}, toggling "a" gives the empty set, and toggling "b" gives {"a", "b"}.
        bookmarks.value = if (bookmarkId in bookmarks.value) bookmarks.value - bookmarkId else bookmarks.value + bookmarkId
        // The set is read after the update, so analytics gets true when the id was just added and
        // false when it was removed.
        analyticsManager.trackBookmark(item.contentId, bookmarkId in bookmarks.value, template, contentType)
    }

    fun trackBookmarkLogin(
        contentId: String?, template: Template, module: ActionModule, bookmarkId: String,
        itemTitle: String?, canonicalUrl: String?, contentType: ContentType,
    ) = analyticsManager.trackBookmarkLogin(contentId, template, module, bookmarkId, itemTitle, canonicalUrl, contentType)

    suspend fun addBookmark(id: String) {
        if (isLoggedIn.value) bookmarks.value = bookmarks.value + id
    }

    /**
     * Emits again on every change to the set, including changes to other ids, so the same value
     * can repeat.
     */
    fun isBookmarked(id: String): Flow<Boolean> = bookmarks.map { id in it }
}
