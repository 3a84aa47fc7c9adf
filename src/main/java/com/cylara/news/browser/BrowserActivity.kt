/*
 * Hosts a single-screen web browser whose launch Intent is built by the companion, which also
 * starts a share-link job for the page url and stores it in a shared map. onCreate copies the
 * Intent extras into a bundle, adds FROM_BROWSER = true, and passes it as the navigation graph's
 * start arguments, where BrowserFragment reads them and awaits the cached job. onPause drops the
 * map entry once the Activity is finishing.
 */
package com.cylara.news.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import com.cylara.news.NbcActivity
import com.cylara.news.deeplink.BranchDelegate.Companion.branchCreateShareURL
import com.cylara.news.model.Article
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Deferred

@AndroidEntryPoint(NbcActivity::class)
class BrowserActivity : Hilt_BrowserActivity() {

    /**
     * Assigned from the container view right after setContentView.
     */
    override var rootView: View? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        rootView = findViewById(R.id.container)

        val url = intent?.getStringExtra(BrowserFragment.URL)
        val shareUrl = intent?.getStringExtra(BrowserFragment.SHARE_URL)
        val title = intent?.getStringExtra(BrowserFragment.TITLE)
        // Because intent is nullable these booleans are Boolean?, which bundleOf accepts.
        val showTitle = intent?.getBooleanExtra(BrowserFragment.SHOW_TITLE, false)
        val fromWeatherAlerts = intent?.getBooleanExtra(BrowserFragment.FROM_WEATHER_ALERTS, false)

        val fragmentBundle = bundleOf(
            BrowserFragment.URL to url,
            BrowserFragment.SHARE_URL to shareUrl,
            BrowserFragment.TITLE to title,
            BrowserFragment.SHOW_TITLE to showTitle,
            BrowserFragment.FROM_BROWSER to true,
            BrowserFragment.FROM_WEATHER_ALERTS to fromWeatherAlerts,
        )

        // The bundle becomes the start destination's arguments; this must follow setContentView so
        // the container exists.
        findNavController(R.id.container).setGraph(R.navigation.browser_nav_graph, fragmentBundle)
    }

    override fun onPause() {
        super.onPause()

        // A rotation also pauses but is not finishing, so the entry survives configuration
        // changes.
        if (isFinishing) {
            // The Activity is being finished, so its cached share link is no longer needed
            deferredCache.remove(intent?.getStringExtra(BrowserFragment.URL))
        }
    }

    companion object {
        /**
         * Keyed by page url: buildIntent fills it, BrowserFragment awaits from it, and onPause
         * removes from it.
         */
        val deferredCache = mutableMapOf<String, Deferred<String?>>()

        fun intentForArticle(context: Activity, article: Article, webUrl: String?): Intent {
            // webUrl only changes the page loaded. The share link and cache job are still built
            // for the resolved url, while the share extra is always article.canonicalUrl.
            return buildIntent(
                context,
                url = webUrl ?: article.canonicalUrl,
                title = article.title,
                shareUrl = article.canonicalUrl,
                imageUrl = article.thumbnailUrl.ifEmpty { article.secondaryThumbnailUrl },
                description = article.description.ifEmpty { article.subtitle },
            )
        }

        fun buildIntent(
            context: Context,
            url: String,
            title: String = "",
            shareUrl: String = "",
            showTitle: Boolean = false,
            fromWeatherAlerts: Boolean = false,
            imageUrl: String = "",
            description: String = "",
        ): Intent {
            // A second call for the same url reuses the existing job, so its title, description
            // and image are ignored; for example, two calls for "a" with different titles keep the
            // first title's job.
            val deferredShareURL = deferredCache.getOrPut(url) {
                context.branchCreateShareURL(
                    shareUrl = url,
                    title = title,
                    description = description,
                    imageUrl = imageUrl,
                )
            }
            // Start resolving the Branch share link ahead of time
            deferredShareURL.start()

            // imageUrl and description are not put in the extras; they reach only the share-link
            // job.
            return Intent(context, BrowserActivity::class.java).apply {
                putExtra(BrowserFragment.URL, url)
                putExtra(BrowserFragment.TITLE, title)
                putExtra(BrowserFragment.SHARE_URL, shareUrl)
                putExtra(BrowserFragment.SHOW_TITLE, showTitle)
                putExtra(BrowserFragment.FROM_WEATHER_ALERTS, fromWeatherAlerts)
            }
        }
    }
}
