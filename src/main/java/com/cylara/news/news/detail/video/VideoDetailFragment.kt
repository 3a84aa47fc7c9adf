/*
 * Shows a video detail screen: the selected article's video plays above a list of recommended
 * videos that reorders as items are opened. It shares two activity-scoped view models:
 * videoViewModel holds the mutable items list shown by the adapter, the selected article and share
 * clip URLs, and dashboardViewModel supplies login state and bookmark calls. Carousel clicks,
 * continuous play and onArticleSelected all go through openArticle, which moves the item to the
 * front, retargets and reloads ads, rebinds and plays the matching post. Analytics dispatch runs
 * between onResume and onPause.
 */
package com.cylara.news.news.detail.video

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.util.UnstableApi
import com.cylara.identity.android.integration.IdentityArgs
import com.cylara.identity.android.integration.IdentityContract
import com.cylara.news.adapter.NewsFeedAdapter
import com.cylara.news.ads.GoogleAdDownloader
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.ContinuousPlay
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.analytics.adobe.VideoEvent
import com.cylara.news.core.extensions.LifecycleAwareLazy
import com.cylara.news.core.extensions.DeviceUtils
import com.cylara.news.core.extensions.dpToPx
import com.cylara.news.home.databinding.FragmentVideoDetailBinding
import com.cylara.news.model.Article
import com.cylara.news.network.model.Kind
import com.cylara.news.news.dashboard.DashboardComposeViewModel
import com.cylara.news.news.detail.DetailActivity
import com.cylara.news.ui.model.GoogleAd
import com.cylara.news.ui.model.ListItemModel
import com.cylara.news.utils.IntentUtils
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@SuppressLint("NotifyDataSetChanged")
@UnstableApi
@AndroidEntryPoint(VideoDetailFragmentBase::class)
class VideoDetailFragment : Hilt_VideoDetailFragment<FragmentVideoDetailBinding>(FragmentVideoDetailBinding::inflate) {
    private val videoViewModel: VideoDetailFragmentViewModel by activityViewModels()
    private val dashboardViewModel: DashboardComposeViewModel by activityViewModels()

    /**
     * Built on first use from videoViewModel.items; openArticle edits that list in place and then
     * calls notifyDataSetChanged on this adapter.
     */
    private val recommendedAdapter: RecommendedVideosAdapter by LifecycleAwareLazy(this) {
        RecommendedVideosAdapter(videoViewModel.items, onItemClickListener)
    }

    private val onItemClickListener = object : NewsFeedAdapter.OnItemClickListener {

        override fun onLinkClick(item: ListItemModel) {
            // Non-article items such as ads are ignored by every handler except onItemClick.
            if (item !is Article) return
            analyticsManager.trackLinkClick(
                ContentType.VIDEO,
                Template.GENERAL_VIDEO,
                item.title,
                item.contentId,
            )
            val viewIntent = IntentUtils.webViewIntent(requireContext())
            viewIntent.data = Uri.parse(item.url)
            viewIntent.putExtra("title", item.title)
            requireContext().startActivity(viewIntent)
        }

        override fun onBookmarkClick(item: ListItemModel) {
            if (item !is Article) return
            // The "video-" prefixed title is the id passed to the bookmark toggle and login
            // tracking, while the sign-in retry below uses item.id instead.
            val bookmarkId = "video-" + item.itemTitle

            // Signed-in users toggle at once; otherwise the item is remembered and the identity
            // screen is opened, and identityLauncher finishes the bookmark.
            if (dashboardViewModel.isLoggedIn.value) {
                viewLifecycleOwner.lifecycleScope.launch {
                    dashboardViewModel.toggleBookmark(
                        item,
                        bookmarkId,
                        Template.GENERAL_VIDEO,
                        ContentType.VIDEO
                    )
                }
            } else {
                dashboardViewModel.trackBookmarkLogin(
                    item.contentId,
                    Template.GENERAL_VIDEO,
                    ActionModule.ITEM_SAVE_LOGIN_BAR,
                    bookmarkId,
                    item.itemTitle,
                    item.canonicalUrl,
                    ContentType.VIDEO
                )
                pendingBookmarkId = item.id
                identityLauncher.launch(IdentityArgs())
            }
        }

        override fun onItemClick(item: ListItemModel) {
            // Tracked before openArticle so the carousel click is recorded ahead of the new
            // video's playback.
            trackContinuousPlay(ContinuousPlay.CAROUSEL_CLICK)
            val article = item as Article
            openArticle(article)
            analyticsManager.trackVideoClick(
                ContentType.VIDEO,
                Template.GENERAL_VIDEO,
                article.section,
                article.contentId,
                article.itemTitle,
                article.canonicalUrl
            )
        }

        override fun onShareClick(item: ListItemModel) {
            // Setting disableTabTracking makes the onResume that follows the share sheet skip a
            // repeat video view, and onResume then clears it.
            if (item !is Article) return
            (activity as DetailActivity).disableTabTracking = true
            analyticsManager.trackShare(
                item.itemTitle,
                item.canonicalUrl,
                item.contentId,
                Template.GENERAL_VIDEO,
                ContentType.VIDEO
            )
            val url = item.canonicalUrl
            // A clip URL stored by id in the view model wins over the article's own videoUrl.
            val clipUrl = videoViewModel.videoUrls[item.id]
            startActivity(IntentUtils.shareIntent(url, clipUrl ?: item.videoUrl))
        }
    }

    // The item whose bookmark asked for sign-in; it is bookmarked once sign-in succeeds
    private var pendingBookmarkId: String? = null

    /**
     * Registered as a field so it exists before the fragment is created; a bookmark is added only
     * when sign-in succeeded and an item was pending.
     */
    private val identityLauncher =
        registerForActivityResult(IdentityContract()) { signedIn ->
            viewLifecycleOwner.lifecycleScope.launch {
                pendingBookmarkId?.takeIf { signedIn }?.let { articleId ->
                    dashboardViewModel.addBookmark(articleId)
                }
            }
        }

    private val articleObserver = ArticleObserver(this)

    private var bookmarkJob: Job? = null
    private val adDownloader = GoogleAdDownloader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Template and content type are set here for use by the inherited analytics code.
        template = Template.GENERAL_VIDEO
        contentType = ContentType.VIDEO
        // An article passed under "args_article" becomes the selected one before the view is
        // built.
        arguments?.getParcelable<Article>("args_article")
            ?.let { article ->
                videoViewModel.selectArticle(article)
            }
    }

    override fun onDestroyView() {
        // Detaching the adapter and cancelling the bookmark collector keep neither alive past the
        // view.
        binding.recommendedVideos.adapter = null
        bookmarkJob?.cancel()
        bookmarkJob = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        analyticDispatcher.stop()
    }

    override fun onVideoEvent(event: VideoEvent) {}

    /**
     * Dispatch starts with the currently playing post, or the screen's article post if nothing was
     * opened yet.
     */
    override fun onResume() {
        super.onResume()
        analyticDispatcher.start(currentPost ?: article.post)
        val trackedPost = currentPost ?: article.post
        analyticDispatcher.dispatch { trackedPost }
        val parentActivity = activity as DetailActivity
        // The video view is tracked unless a share just happened, and the flag is reset so only
        // one resume is skipped.
        if (!parentActivity.disableTabTracking) {
            trackedPost?.let { video ->
                analyticsManager.trackVideoView(video)
            }
        }
        parentActivity.disableTabTracking = false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The adapter is reattached so the recycler lays out its items again for the new
        // orientation.
        updateLayoutForOrientation()
        binding.recommendedVideos.adapter = recommendedAdapter
    }

    override fun onContinuousPlay() {
        val articleList = videoViewModel.items.filterIsInstance<Article>()
        trackContinuousPlay(ContinuousPlay.CONTINUOUS_PLAY)
        // Index 1 is the next video because openArticle keeps the playing article at index 0; with
        // fewer than two articles the lookup throws.
        openArticle(articleList[1])
    }

    override fun playNextArticle() {
        val articleList = videoViewModel.items.filterIsInstance<Article>()
        openArticle(articleList[1])
    }

    /**
     * Fills the end card with the articles after the current one, capped by device type.
     */
    override fun onVideoComplete() {
        if (videoViewModel.settings.isContinuousPlayEnabled()) {
            val articles = videoViewModel.items.filterIsInstance(Article::class.java)
            if (articles.size > 1) {
                // Example: on a phone with 6 articles, subList(1, 4) gives 3 cards; with 3
                // articles, subList(1, 3) gives 2; a tablet allows up to 4.
                val numberOfVideo = if (isTablet()) 5 else 4
                val endVideos = videoViewModel.items.filterIsInstance(Article::class.java).subList(
                    1,
                    if (articles.size < numberOfVideo) articles.size else numberOfVideo
                )
                playerFragment?.getEndVideoCard()?.setArticles(endVideos)
                playerFragment?.setEndCardVisible(endVideos.isNotEmpty())
            }
        }
    }

    override fun onArticleSelected(article: Article) {
        this.openArticle(article)
    }

    /**
     * Order matters: the list is reordered before ads are retargeted and the adapter notified, and
     * the post is found before it is played.
     */
    private fun openArticle(articleToOpen: Article) {
        videoViewModel.selectArticle(articleToOpen)
        // Move the selected article to the front and the former first item to the end
        videoViewModel.items.apply {
            // Example: items [A, ad, B, C] opening C gives [C, ad, B, A]; opening A, already
            // first, leaves A first without adding it twice. An empty list makes removeAt(0)
            // throw.
            val firstItem = removeAt(0)
            remove(articleToOpen)
            add(0, articleToOpen)
            if (firstItem != articleToOpen) add(firstItem)
        }
        // The new first article needs its own bookmark state, so the collector restarts for it.
        trackFirstArticleBookmark()

        binding.recommendedVideos.scrollToPosition(0)

        updateAds(articleToOpen)

        // Matched by id against the loaded posts; if none matches, currentPost becomes null and
        // playVideo receives null.
        currentPost = videos?.find { it.id == articleToOpen.id }

        // Pending ad requests are dropped so only ads carrying the targeting just set by updateAds
        // are loaded.
        adDownloader.cancelAll()
        adDownloader.load(videoViewModel.items.filterIsInstance<GoogleAd>())
        recommendedAdapter.notifyDataSetChanged()

        binding.article = articleToOpen
        videoViewModel.items.indexOf(articleToOpen)
        playVideo(currentPost)
    }

    fun trackFirstArticleBookmark() {
        val article = videoViewModel.items.filterIsInstance<Article>().firstOrNull() ?: return
        // Only one collector runs at a time; each call replaces the previous one.
        bookmarkJob?.cancel()
        bookmarkJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Runs on IO and hops to Main for the adapter update; position 0 is refreshed because
            // openArticle puts the first article there.
            dashboardViewModel.isBookmarked(article.id).collect {
                article.isBookmarked = it
                Timber.d(article.id + " - " + it)
                withContext(Dispatchers.Main) {
                    recommendedAdapter.notifyItemChanged(0)
                }
            }
        }
    }

    /**
     * Rewrites targeting on every ad in the list so the next load matches the opened article.
     */
    private fun updateAds(article: Article) {
        val googleAds = videoViewModel.items.filterIsInstance<GoogleAd>()

        // Video posts use their keywords; other kinds use tags then categories, e.g. tags [a, b]
        // and categories [c] give "a, b, c" with joinToString's default separator.
        val content = when (article.post?.kind) {
            Kind.VIDEO -> (article.post?.keywords ?: listOf()).joinToString()
            else -> listOf(
                (article.post?.tags ?: listOf()),
                (article.post?.categories ?: listOf())
            ).flatten().joinToString()
        }

        // A missing sponsor becomes an empty string.
        val provider = article.post?.sponsor?.name ?: ""

        googleAds.forEach {
            it.ads.contentId = article.contentId
            it.ads.articleId = article.contentId
            it.ads.keywords = content
            it.ads.sponsor = provider
            // Marking each ad unloaded lets the downloader fetch it again with the new targeting.
            it.status.isLoaded = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The ad downloader is bound to the view lifecycle rather than the fragment's.
        viewLifecycleOwner.lifecycle.addObserver(adDownloader)

        super.onViewCreated(view, savedInstanceState)

        binding.article = article
        binding.listener = onItemClickListener
        binding.actionButton.setOnClickListener(VideoDetailClickListener(this))

        binding.recommendedVideos.run {
            adapter = recommendedAdapter
            addItemDecoration(RecommendedVideosDecoration(requireContext(), 16.dpToPx()))
        }

        updateLayoutForOrientation()

        // The observer is attached before the load request so the result for this article's id
        // reaches it.
        videoViewModel.relatedVideos.observe(viewLifecycleOwner, articleObserver)
        videoViewModel.loadRelatedVideos(article.id)
    }

    private fun updateLayoutForOrientation() {
        // Only tablets switch layouts; phones keep the inflated constraints.
        if (!isTablet()) return
        val constraintSet = ConstraintSet()
        // Cloning from the layout resource reapplies the XML constraints, which can differ by
        // orientation, to the existing container.
        constraintSet.clone(requireContext(), R.layout.fragment_video_detail)
        constraintSet.applyTo(binding.container)

        val adapter = recommendedAdapter
        val landscape = DeviceUtils.isLandscape(requireContext())
        // The adapter is redrawn only when its landscape flag actually changes.
        if (adapter.isLandscape != landscape) {
            adapter.isLandscape = landscape
            adapter.notifyDataSetChanged()
        }
    }

    companion object
}
