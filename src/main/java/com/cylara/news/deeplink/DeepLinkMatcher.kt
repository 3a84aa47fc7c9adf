/*
 * Maps an incoming intent link to a tab by comparing strings, ignoring case and trailing slashes.
 */
package com.cylara.news.deeplink

import android.content.Intent
import android.net.Uri
import com.cylara.news.network.model.config.TopNavItem

object DeepLinkMatcher {
    /**
     * The index of the first tab whose link is the intent's link or a parent of it, so `scheme://tab/scores/nfl`
     * matches a tab `scheme://tab/scores` and a tab `scheme://tab/scores/nfl`, or whose feed url ends in the
     * link's sub tab (`https://…/scores/nfl`); -1 when none does.
     */
    fun findTabIndex(items: List<TopNavItem>, intent: Intent?): Int {
        val link = intent?.data?.toString()?.trimEnd('/') ?: return -1
        val subTab = intent.data?.pathSegments?.getOrNull(1)
        return items.indexOfFirst { item ->
            val url = item.url?.trimEnd('/')
            // Adding "/" to the prefix keeps tab "…/scores" from matching a link "…/scoresheet".
            // Items with no URL never match.
            !url.isNullOrEmpty() && (link.equals(url, ignoreCase = true) || link.startsWith("$url/", ignoreCase = true) ||
                (subTab != null && Uri.parse(url).lastPathSegment.equals(subTab, ignoreCase = true)))
        }
    }
}
