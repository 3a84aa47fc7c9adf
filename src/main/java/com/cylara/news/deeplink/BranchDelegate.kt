// Stand-in for the Branch share-link service, which cannot be reached here: the link to share is the page's own URL.
package com.cylara.news.deeplink

import android.content.Context
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/** Share links for pages the app opens. */
class BranchDelegate {
    /**
     * branchCreateShareURL returns an already completed Deferred holding shareUrl, so await
     * returns at once and never yields null. Title, description and image are ignored. As an
     * extension declared in the companion, it needs Context as receiver and
     * BranchDelegate.Companion in scope.
     */
    companion object {
        /**
         * The link to share for a page. No link service is reachable here to shorten or describe it, so the link is
         * the page's own URL; title, description and image are what such a service would attach.
         */
        fun Context.branchCreateShareURL(shareUrl: String, title: String, description: String, imageUrl: String): Deferred<String?> =
            CompletableDeferred(shareUrl)
    }
}
