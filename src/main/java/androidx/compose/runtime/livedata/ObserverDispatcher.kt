/*
 * Routes each value delivered to onChanged to one of several receivers, picking the branch from
 * the integer kind fixed at construction and casting target to the type that branch expects. Kinds
 * 0 and 1 pass values into Compose state or a coroutine channel. Kinds 2, 3, 4 and 6 unpack an
 * ApiResult into a fragment's binding, fields and adapters, and kind 5 reacts to a query string.
 * Kind 7 configures the views of target from a bundle of properties and the current value of a
 * LiveData that target exposes. Any other kind attaches a lifecycle observer to an incoming
 * LifecycleOwner. The dispatcher keeps no state of its own beyond target and kind, so every effect
 * lands on the target and its views, and when it is registered on a LiveData each call runs on the
 * main thread.
 */
package androidx.compose.runtime.livedata

import a.a.a.a.a.c.u
import a.a.a.a.a.g.f
import a.a.a.a.a.h_2
import a.a.a.a.b.g.d
import a.a.a.a.b.h.b_2
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.MutableState
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.criteo.publisher.c_2
import com.cylara.news.ads.GoogleAdUtils
import com.cylara.news.browser.BrowserActivity
import com.cylara.news.gallery.GalleryActivity
import com.cylara.news.gallery.GalleryFragment
import com.cylara.news.home.databinding.FragmentArticleDetailBinding
import com.cylara.news.home.databinding.FragmentDetailBinding
import com.cylara.news.home.databinding.FragmentGalleryBinding
import com.cylara.news.home.databinding.FragmentSearchBinding
import com.cylara.news.home.databinding.FragmentVideoHubBinding
import com.cylara.news.model.Article
import com.cylara.news.network.ApiResult
import com.cylara.news.network.model.Gallery
import com.cylara.news.network.model.Header
import com.cylara.news.network.model.NewsFeed
import com.cylara.news.network.model.Post
import com.cylara.news.network.model.State
import com.cylara.news.network.model.Video
import com.cylara.news.news.detail.DetailFragment
import com.cylara.news.news.detail.article.ArticleDetailAction
import com.cylara.news.news.detail.article.ArticleDetailFragment
import com.cylara.news.news.discover.DiscoverFragment
import com.cylara.news.news.ui.model.UpNextViewModel
import com.cylara.news.news.videohub.VideoHubFragment
import com.cylara.news.ui.model.GoogleAd
import com.cylara.news.ui.model.ListItemModel
import com.nbcuni.nbcots.nbcdfw.android.R
import com.onetrust.otpublishers.headless.Internal.Log.OTLogger
import com.onetrust.otpublishers.headless.UI.Helper.FragmentViewBindingDelegate
import com.onetrust.otpublishers.headless.UI.Helper.`FragmentViewBindingDelegate$1$viewLifecycleOwnerLiveDataObserver$1$1`
import events.GalleryAnalyticsEvent
import java.util.regex.Pattern
import kotlinx.coroutines.channels.ProducerScope
import listeners.BannerButtonClickListener
import timber.log.Timber

/**
 * Forwards observed values to [target], whose type depends on [kind].
 *
 * @param target target of the observed values
 *
 * If [kind] == 0, [target] is a [MutableState].
 * If [kind] == 1, [target] is a [ProducerScope].
 */
class ObserverDispatcher(@JvmField val target: Any, @JvmField val kind: Int) : Observer<Any?> {

    /**
     * The kind value fixes both the cast of target and how value is read. A kind that does not match the
     * target fails with ClassCastException on the first value. Kinds 2 to 7 feed fragments, and
     * any other kind is handled as a view lifecycle owner.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            // Assigning the state value is enough to make readers of that state in a composition
            // see the new value; the previous value is not kept here.
            0 -> (target as MutableState<Any?>).value = value
            // trySend never suspends; if the channel is full or closed the value is dropped, and
            // the returned ChannelResult is ignored.
            1 -> (target as ProducerScope<Any?>).trySend(value)
            2 ->
                (value as ApiResult<*>).let { result ->
                    val fragment = target as GalleryFragment
                    // Loading changes nothing here, so a retry button shown by an earlier Error
                    // stays visible until a Success arrives.
                    when (result) {
                        is ApiResult.Loading -> {}
                        is ApiResult.Success -> {
                            (fragment.binding as FragmentGalleryBinding).retry.visibility = View.GONE
                            // Only the first feed item is looked at; a null data or items list, or
                            // an empty list, leaves gallery null, and the retry button is still
                            // hidden.
                            val item = (result.data as NewsFeed).data
                                ?.items
                                ?.firstOrNull()
                            // When the first item is not a Gallery, no fields are set, nothing is
                            // tracked and the photo gallery is left as it was.
                            val gallery = item as? Gallery
                            if (gallery != null) {
                                fragment.gallery = gallery
                                // A null gallery title becomes the empty string, and that same
                                // string is stored on the fragment and sent to trackGalleryView.
                                val title = gallery.title ?: ""
                                fragment.title = title
                                fragment.analyticsManager.trackGalleryView(title, gallery, fragment.previousScreen)
                                fragment.analyticDispatcher.updateContent(gallery)
                                fragment.analyticDispatcher.dispatch(GalleryAnalyticsEvent(gallery, 22))
                                // adjustPhotoGallery runs after fragment.gallery and
                                // fragment.title have been assigned above.
                                fragment.adjustPhotoGallery()
                            }
                        }
                        is ApiResult.Error ->
                            (fragment.binding as FragmentGalleryBinding).retry.visibility = View.VISIBLE
                    }
                }
            3 ->
                presentDetails((target as DetailFragment), value as ApiResult<*>)
            // Both this branch and the one before it throw ClassCastException if value is not an
            // ApiResult.
            4 ->
                presentUpNextEntries((target as ArticleDetailFragment), value as ApiResult<*>)
            // Kind 5 expects a plain String rather than an ApiResult; any other value type throws
            // ClassCastException.
            5 ->
                receivePredictions((target as DiscoverFragment), value as String)
            6 ->
                (value as ApiResult<*>).let { result ->
                    val fragment = target as VideoHubFragment
                    when (result) {
                        is ApiResult.Success -> {
                            // The flag lives on videoHubViewModel rather than on the fragment, so
                            // repeated Success emissions, for example after a pull to refresh,
                            // call trackPageView only once.
                            if (!fragment.videoHubViewModel.pageViewTracked) {
                                fragment.trackPageView()
                                fragment.videoHubViewModel.pageViewTracked = true
                            }
                            (fragment.binding as FragmentVideoHubBinding).veilLayout.unVeil()
                            (fragment.binding as FragmentVideoHubBinding).retry.visibility = View.GONE
                            (fragment.binding as FragmentVideoHubBinding).swipeRefresh.isRefreshing = false
                            // toMutableList always builds a new list, so the list handed to
                            // insertAds and then to the adapter is not result.data itself.
                            val updates = (result.data as Collection<ListItemModel>).toMutableList()
                            GoogleAdUtils.insertAds(fragment.requireContext(), updates)
                            // cancelAll comes before loadAds, so each Success starts loading from
                            // the GoogleAd entries of the newly built list, after insertAds has
                            // run on it.
                            fragment.videoHubViewModel.adLoader.cancelAll()
                            val viewModel = fragment.videoHubViewModel
                            viewModel.adLoader.loadAds(updates.filterIsInstance<GoogleAd>())
                            // The adapter receives the list as changed by insertAds, ads included.
                            fragment.listAdapter.submitList(updates)
                        }
                        is ApiResult.Error -> {
                            (fragment.binding as FragmentVideoHubBinding).veilLayout.unVeil()
                            val retry = (fragment.binding as FragmentVideoHubBinding).retry
                            val adapter: RecyclerView.Adapter<*>? =
                                (fragment.binding as FragmentVideoHubBinding).recyclerView.adapter
                            // The retry button appears only when an adapter is attached and holds
                            // no items. Example: an Error during a refresh while 10 items are
                            // shown leaves retry hidden and keeps the old items; with no adapter
                            // attached, retry is hidden too.
                            retry.visibility =
                                if (adapter != null && adapter.itemCount == 0) View.VISIBLE else View.GONE
                            (fragment.binding as FragmentVideoHubBinding).swipeRefresh.isRefreshing = false
                        }
                        is ApiResult.Loading -> {
                            // The veil covers the list only on a first load; when the adapter
                            // already holds items, Loading leaves them visible and only the swipe
                            // indicator state applies.
                            if (fragment.listAdapter.currentList.isEmpty())
                                (fragment.binding as FragmentVideoHubBinding).veilLayout.veil()
                        }
                    }
                }
            7 -> bindBanner(value)
            else -> {
                // A null owner is ignored. Otherwise a new lifecycle observer built around the
                // delegate is added to the owner's lifecycle on every non-null value.
                val owner = value as LifecycleOwner?
                val delegate = target as FragmentViewBindingDelegate<*>
                owner?.lifecycle?.addObserver(
                    `FragmentViewBindingDelegate$1$viewLifecycleOwnerLiveDataObserver$1$1`(delegate)
                )
            }
        }
    }

    /**
     * Shows the loading view only for Loading and hides it for Success and Error. On Success it
     * looks up the article to show, and either hands it to another screen and finishes the
     * activity, or stores it on the fragment and calls displayArticles.
     */
    private fun presentDetails(fragment: DetailFragment, result: ApiResult<*>) {
        (fragment.binding as FragmentDetailBinding).loading.visibility =
            if (result is ApiResult.Loading) View.VISIBLE else View.GONE
        if (result is ApiResult.Success) {
            (fragment.binding as FragmentDetailBinding).retry.visibility = View.GONE
            // The mapped list may mix Article with other item types; an empty list leaves the
            // screen with neither loading nor retry visible.
            val items = fragment.articleMapper.mapToListItems((result.data as NewsFeed).data)
            if (items.isNotEmpty()) {
                // The match needs both an Article and an id equal to fragment.articleId; the first
                // such item wins.
                val article = items.firstOrNull { it is Article && fragment.articleId == it.id } as? Article
                if (article != null) {
                    val activity = fragment.requireActivity()
                    // The checks run in a fixed order, and each one that matches finishes the
                    // activity and returns. Example: an article with contentType "GALLERY" that
                    // would also open in a browser goes to GalleryActivity only.
                    if (article.contentType == "GALLERY") {
                        val intent = Intent(fragment.requireContext(), GalleryActivity::class.java)
                        intent.putExtra("args_article", article)
                        fragment.startActivity(intent)
                        activity.finish()
                        return
                    }
                    if (article.opensInBrowser()) {
                        // The browser URL is whatever b_2.i builds from the article's url and
                        // queryString.
                        val url = androidx.lifecycle.b_2.i(article.url, article.queryString)
                        activity.startActivity(BrowserActivity.newIntent(activity, article, url))
                        activity.finish()
                        return
                    }
                    if (article.opensInCustomTab()) {
                        fragment.customTabServiceController.openCustomTab(
                            activity,
                            CustomTabsIntent.Builder(null).build(),
                            Uri.parse(article.url + (if (article.contentType == "POST") article.queryString else ""))
                        )
                        activity.finish()
                        return
                    }
                    // Both fields are set before displayArticles, and the list holds just this one
                    // article.
                    fragment.article = article
                    fragment.articles = mutableListOf(article)
                    fragment.displayArticles()
                    return
                }
                // When no Article matches articleId, the first Article in the list is shown inline
                // without the gallery, browser or custom tab checks; if there is no Article at
                // all, nothing is displayed.
                val firstArticle = items.filterIsInstance<Article>().firstOrNull()
                if (firstArticle != null) {
                    fragment.articles = mutableListOf(firstArticle)
                    fragment.article = firstArticle
                    fragment.displayArticles()
                }
            }
        } else if (result is ApiResult.Error) {
            (fragment.binding as FragmentDetailBinding).retry.visibility = View.VISIBLE
            // Only the exception's toString goes to the log, so its stack trace is not included.
            Timber.b(result.exception.toString())
        }
    }

    /**
     * Splits the fetched feed into a lead video, an optional header and the remaining up next
     * entries, then binds them to upNextView. The feed's own items list is changed in place as it
     * goes.
     */
    private fun presentUpNextEntries(fragment: ArticleDetailFragment, result: ApiResult<*>) {
        when (result) {
            is ApiResult.Loading -> {}
            is ApiResult.Success -> {
                val data = (result.data as NewsFeed).data
                // Example: items [Video A, Header H, Video B, Article C] give leadVideo A, header
                // H, upNextVideos [B], and [B, C] passed to the mapper.
                val leadItem = data?.items?.firstOrNull { it is Video }
                fragment.leadVideo = leadItem as? Video
                // The lead video is removed before upNextVideos is built, so it never appears
                // twice.
                data?.items?.remove(fragment.leadVideo)
                if (fragment.playerUtils.isAutoPlayEnabled()) {
                    // Posting defers the action until the view's message queue runs it; when the
                    // fragment has no view, nothing is posted.
                    fragment.view?.post(ArticleDetailAction(fragment, 1))
                }
                val header = data?.items?.firstOrNull { it is Header } as? Header
                // Only the first Header is removed; any later Header stays in the list given to
                // the mapper.
                data?.items?.remove(header)
                fragment.upNextVideos = data?.items?.filterIsInstance<Video>()
                // Every remaining Video has its attributes state set to UP_NEXT_VIDEO before
                // mapping; other item types are left unchanged.
                data?.items?.forEach { item ->
                    val post: Post? = item as? Video
                    post?.attributes?.state = State.UP_NEXT_VIDEO
                }
                val viewModel = fragment.articleDetailViewModel
                val moreVideos = fragment.getString(R.string.more_videos)
                // The mapper receives the localized more_videos string and an empty string along
                // with the trimmed feed data.
                val items = viewModel.articleMapper.mapToListItems(data, moreVideos, "")
                // Without a header, the collapsed and expanded titles keep whatever they showed
                // before.
                if (header != null) {
                    (fragment.binding as FragmentArticleDetailBinding).upNextView.setCollapsedTitle(header.title ?: "")
                    (fragment.binding as FragmentArticleDetailBinding).upNextView.setExpandedTitle(header.title ?: "")
                }
                (fragment.binding as FragmentArticleDetailBinding).upNextView
                    .setBackgroundResource(R.drawable.up_next_background)
                // Each mapped item is wrapped with isPlaying false, and only index 0 is marked
                // first.
                val upNextItems = items.mapIndexed { index, model ->
                    UpNextViewModel().apply {
                        item = model
                        isPlaying = false
                        isFirst = index == 0
                    }
                }
                (fragment.binding as FragmentArticleDetailBinding).upNextView.bind(upNextItems, fragment)
            }
            is ApiResult.Error -> {
                fragment.articleDetailViewModel
                val link = fragment.currentArticle.link
                // Only the part after the last slash is logged, or the whole link when it has no
                // slash. Example: "a/b/story" logs "story".
                Timber.a(result.exception, "Error downloading up next content for %s", link.substringAfterLast("/", link))
            }
        }
    }

    /**
     * Only an empty query is handled here; any non-empty query leaves the screen unchanged.
     */
    private fun receivePredictions(fragment: DiscoverFragment, query: String) {
        if (query.isEmpty()) {
            // The tagged child fragment is looked up only when fragment.T() returns true;
            // otherwise the transaction below is skipped.
            val searchFragment =
                if (fragment.T()) fragment.childFragmentManager.findFragmentByTag("SearchNewsFragment") else null
            if (searchFragment != null) {
                val manager: FragmentManager = fragment.childFragmentManager
                // The transaction is started only when a fragment with the tag
                // "SearchNewsFragment" was found, and both k and e are called on it with that
                // fragment.
                val transaction: FragmentTransaction = manager.beginTransaction()
                transaction.k(searchFragment)
                transaction.e()
            }
            (fragment.binding as FragmentSearchBinding).searchResults.visibility = View.GONE
            (fragment.binding as FragmentSearchBinding).discoverContent.visibility = View.VISIBLE
            (fragment.binding as FragmentSearchBinding).trendingContent.visibility = View.VISIBLE
        }
    }

    /**
     * Configures the views returned by target's R0 from the incoming a_2 value and its t property.
     * Many colors come from the current value of U0().e instead. A color taken from a nested t
     * property that is null or empty falls back to a field on the LiveData value itself. A color
     * that still ends up null or empty is not applied, and Color.parseColor throws
     * IllegalArgumentException for any other string it cannot parse.
     */
    private fun bindBanner(value: Any?) {
        // A value of any other type throws ClassCastException, and so does a target that is not a
        // b_2.
        val bannerData = value as a.a.a.a.b.a.a_2
        val fragment = target as b_2
        val uiProperty = bannerData.t
        val views = fragment.R0()
        // Each call replaces the previous click listeners, because setOnClickListener keeps only
        // one listener per view; the integer passed tells the shared listener class which view was
        // clicked.
        views.w.setOnClickListener(BannerButtonClickListener(fragment, 2))
        views.T.setOnClickListener(BannerButtonClickListener(fragment, 3))
        views.N.setOnClickListener(BannerButtonClickListener(fragment, 4))
        views.W.setOnClickListener(BannerButtonClickListener(fragment, 5))
        views.x.setOnClickListener(BannerButtonClickListener(fragment, 6))
        views.I.setOnClickListener(c_2(14, fragment, uiProperty))
        views.X.setOnClickListener(BannerButtonClickListener(fragment, 7))
        views.A.setOnClickListener(BannerButtonClickListener(fragment, 8))
        views.F.setOnClickListener(BannerButtonClickListener(fragment, 0))
        views.C.setOnClickListener(BannerButtonClickListener(fragment, 1))

        val layoutViews = fragment.R0()
        // In the "one_third" layout, V is placed below Z and above the footer y, and the footer's
        // bottom padding is larger in landscape than in portrait.
        if ("one_third" == uiProperty.b) {
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            params.addRule(RelativeLayout.BELOW, layoutViews.Z.id)
            val footer = layoutViews.y
            params.addRule(RelativeLayout.ABOVE, footer.id)
            layoutViews.V.layoutParams = params
            val bottomPadding =
                if (fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    fragment.resources.getDimensionPixelSize(R.dimen.ot_button_layout_padding)
                else
                    fragment.resources.getDimensionPixelSize(R.dimen.ot_margin_very_small)
            val sidePadding = fragment.resources.getDimensionPixelSize(R.dimen.ot_margin_text)
            footer.setPadding(sidePadding, 0, sidePadding, bottomPadding)
        }
        // This visibility reads the layout type from the LiveData value, not from bannerData; when
        // that value is null, Z is hidden.
        fragment.R0().Z.visibility =
            if ("one_third" == fragment.U0().e.value?.let { it.t.b }) View.VISIBLE else View.GONE

        if ("one_third" == uiProperty.b) {
            val closeIcon = fragment.R0().X
            val closeButtonProperty = uiProperty.h
            val closeLiveData = fragment.U0().e
            // Example of the color chain: t.h.e of "" becomes null, then the value's h is used; if
            // that is also null or empty, no color filter is set and the icon keeps its current
            // tint.
            var closeColor = closeLiveData.value?.let { it.t.h?.e }
            if (closeColor.isNullOrEmpty()) closeColor = null
            if (closeColor == null) closeColor = closeLiveData.value?.h
            if (!closeColor.isNullOrEmpty()) {
                closeIcon.setColorFilter(Color.parseColor(closeColor))
            }
            closeIcon.visibility = View.VISIBLE
            closeIcon.contentDescription = closeButtonProperty.b_4
            val summaryTitle = fragment.R0().Y
            val summaryTitleProperty = uiProperty.c
            // The f field is compared with 0, the value of View.VISIBLE, and in the non
            // "one_third" branch below it is assigned directly as a visibility.
            summaryTitle.visibility = if (summaryTitleProperty.f == 0) View.VISIBLE else View.GONE
            val titleLiveData = fragment.U0().e
            var titleColor = titleLiveData.value?.let { it.t.c?.c }
            if (titleColor.isNullOrEmpty()) titleColor = null
            if (titleColor == null) titleColor = titleLiveData.value?.h
            d.b(summaryTitle, summaryTitleProperty, titleColor, true, fragment.j1)
            d.f(summaryTitle, summaryTitleProperty.e)
        }

        val mainViews = fragment.R0()
        mainViews.v.visibility =
            if ("one_third" != fragment.U0().e.value?.let { it.t.b }) View.VISIBLE else View.GONE
        val backgroundLiveData = fragment.U0().e
        var backgroundColor = backgroundLiveData.value?.let { it.t.a }
        if (backgroundColor.isNullOrEmpty()) backgroundColor = null
        if (backgroundColor == null) backgroundColor = backgroundLiveData.value?.k
        if (!backgroundColor.isNullOrEmpty()) {
            mainViews.h.setBackgroundColor(Color.parseColor(backgroundColor))
        }
        val tintLiveData = fragment.U0().e
        var tintColor = tintLiveData.value?.let { it.t.h?.e }
        if (tintColor.isNullOrEmpty()) tintColor = null
        if (tintColor == null) tintColor = tintLiveData.value?.h
        // Unlike the other colors, this one is checked through h_2.k before it is parsed and
        // applied to the drawable of A.
        if (!h_2.k(tintColor)) {
            mainViews.A.drawable.setTint(Color.parseColor(tintColor))
        }
        val descriptionProperty = uiProperty.e
        // The description text is set only when a() is true and the text is non-empty; otherwise
        // the view is hidden, and the show path sets no visibility of its own.
        val showDescription = descriptionProperty.a() && !descriptionProperty.e.isNullOrEmpty()
        val description = mainViews.b
        if (showDescription) {
            d.f(description, descriptionProperty.e)
        } else {
            description.visibility = View.GONE
        }
        val policyLinkText = mainViews.I
        policyLinkText.visibility =
            if (java.lang.Boolean.parseBoolean(uiProperty.l.c)) View.VISIBLE else View.GONE
        policyLinkText.text = uiProperty.l.a.e

        val textViews = fragment.R0()
        val title = textViews.r
        val titleProperty = uiProperty.c
        val titleLiveData = fragment.U0().e
        var titleTextColor = titleLiveData.value?.let { it.t.c?.c }
        if (titleTextColor.isNullOrEmpty()) titleTextColor = null
        if (titleTextColor == null) titleTextColor = titleLiveData.value?.h
        d.b(title, titleProperty, titleTextColor, true, fragment.j1)
        // In the "one_third" layout r is hidden, and the summary title Y handled above takes its
        // place.
        if ("one_third" == uiProperty.b) {
            title.visibility = View.GONE
        } else {
            val summaryTitleProperty = uiProperty.c
            val titleText = summaryTitleProperty.e
            title.visibility = summaryTitleProperty.f
            d.f(title, titleText)
        }
        val iabTitleProperty = uiProperty.d
        val iabTitle = textViews.g
        val iabTitleLiveData = fragment.U0().e
        var iabTitleColor = iabTitleLiveData.value?.let { it.t.d?.c }
        if (iabTitleColor.isNullOrEmpty()) iabTitleColor = null
        if (iabTitleColor == null) iabTitleColor = iabTitleLiveData.value?.h
        d.b(iabTitle, iabTitleProperty, iabTitleColor, true, fragment.j1)
        val iabDescription = bannerData.q
        val showIab = bannerData.p
        val hasIab = showIab && !iabDescription.isNullOrEmpty()
        val iabTitleText = bannerData.r
        // The title needs three things: p true, a non-empty q and a non-empty r. Its text is set
        // even when it stays hidden.
        iabTitle.visibility = if (hasIab && iabTitleText.length > 0) View.VISIBLE else View.GONE
        d.f(iabTitle, iabTitleText)

        val descriptionViews = fragment.R0()
        val summaryDescriptionProperty = uiProperty.e
        val summaryDescription = descriptionViews.b
        val summaryDescriptionLiveData = fragment.U0().e
        var summaryDescriptionColor = summaryDescriptionLiveData.value?.let { it.t.e?.c }
        if (summaryDescriptionColor.isNullOrEmpty()) summaryDescriptionColor = null
        if (summaryDescriptionColor == null) summaryDescriptionColor = summaryDescriptionLiveData.value?.h
        d.b(summaryDescription, summaryDescriptionProperty, summaryDescriptionColor, false, fragment.j1)
        val iabDescriptionProperty = uiProperty.f
        val iabDescriptionView = descriptionViews.f
        val iabDescriptionLiveData = fragment.U0().e
        var iabDescriptionColor = iabDescriptionLiveData.value?.let { it.t.f?.c }
        if (iabDescriptionColor.isNullOrEmpty()) iabDescriptionColor = null
        if (iabDescriptionColor == null) iabDescriptionColor = iabDescriptionLiveData.value?.h
        d.b(iabDescriptionView, iabDescriptionProperty, iabDescriptionColor, false, fragment.j1)
        // The description uses the same p and q test as the title but does not depend on r.
        iabDescriptionView.visibility =
            if (showIab && !iabDescription.isNullOrEmpty()) View.VISIBLE else View.GONE
        val textLiveData = fragment.U0().e
        val current = textLiveData.value
        var iabText: String?
        if (current != null) {
            iabText = current.s
            val rawText = textLiveData.value?.s
            // Text containing markup gets its escaped slashes restored
            if (Pattern.compile(".*\\<[^>]+>.*", Pattern.DOTALL).matcher(rawText ?: "").matches()) {
                // A match means s was non-null, since the empty fallback cannot match a pattern
                // that needs both '<' and '>'.
                iabText = textLiveData.value?.s!!.replace("\\/", "/")
                if (iabText.startsWith("[") || iabText.endsWith("]")) {
                    iabText = if (textLiveData.value == null) null else a.a.a.a.b.a.a_2.a(iabText)
                }
            } else if (textLiveData.value == null) {
                iabText = null
            } else {
                iabText = a.a.a.a.b.a.a_2.a(iabText)
            }
        } else {
            iabText = ""
        }
        iabDescriptionView.text = iabText

        val linkViews = fragment.R0()
        val vendorLink = linkViews.W
        val vendorLinkText = uiProperty.m.a
        val vendorListLinkProperty = uiProperty.m
        val otConfiguration = fragment.j1
        val linkProperty = bannerData.u
        d.d(vendorLink, vendorListLinkProperty, linkProperty, bannerData, otConfiguration)
        vendorLink.text = vendorLinkText.e
        // The vendor link is visible only when its f equals 0, the value of View.VISIBLE.
        vendorLink.visibility = if (vendorLinkText.f == 0) View.VISIBLE else View.GONE
        val policyLinkProperty = uiProperty.l
        val policyLink = linkViews.I
        d.d(policyLink, policyLinkProperty, linkProperty, bannerData, fragment.j1)
        ViewCompat.setAccessibilityDelegate(policyLink, a.a.a.a.b.g.c_2(policyLinkProperty.a()))
        val closeButtonProperty = uiProperty.h
        // When d is not "true", the icon is hidden. When d and c are both "true" and f.g is
        // non-empty, a text close control is used: button C if f.h is "true", otherwise text view
        // F. Every other case shows icon A with b_4 as its content description.
        val showClose = java.lang.Boolean.parseBoolean(closeButtonProperty.d)
        val closeIconView = linkViews.A
        if (!showClose) {
            closeIconView.visibility = View.GONE
        } else if (java.lang.Boolean.parseBoolean(closeButtonProperty.c)) {
            val closeText = closeButtonProperty.f.g
            if (!closeText.isNullOrEmpty()) {
                val closeButton = fragment.R0().C
                val buttonProperty = closeButtonProperty.f
                if (java.lang.Boolean.parseBoolean(buttonProperty.h)) {
                    closeButton.text = closeButtonProperty.f.g
                    closeButton.visibility = View.VISIBLE
                    val backgroundLiveData2 = fragment.U0().e
                    // Button background falls back from t.h.f.b_4 to the value's i. Button text
                    // color tries t.h.f.c, then t.h.a, then the value's j.
                    var buttonBackground = backgroundLiveData2.value?.let { it.t.h?.f?.b_4 }
                    if (buttonBackground.isNullOrEmpty()) buttonBackground = null
                    if (buttonBackground == null) buttonBackground = backgroundLiveData2.value?.i
                    val buttonTextLiveData = fragment.U0().e
                    var buttonTextColor = buttonTextLiveData.value?.let { it.t.h?.f?.c }
                    if (buttonTextColor.isNullOrEmpty()) buttonTextColor = null
                    if (buttonTextColor == null) {
                        buttonTextColor = buttonTextLiveData.value?.let { it.t.h?.a }
                        if (buttonTextColor.isNullOrEmpty()) buttonTextColor = null
                        if (buttonTextColor == null) buttonTextColor = buttonTextLiveData.value?.j
                    }
                    u.l(closeButton, buttonProperty, buttonBackground, buttonTextColor, buttonProperty.d, fragment.j1)
                }
                // Because f.h is read the same way for C and F, at most one of them is made
                // visible in a single call.
                val closeTextView = fragment.R0().F
                val textButtonProperty = closeButtonProperty.f
                if (!java.lang.Boolean.parseBoolean(textButtonProperty.h)) {
                    closeTextView.text = closeButtonProperty.f.g
                    val closeTextLiveData = fragment.U0().e
                    // The text color tries u.b_4, then t.h.a, then the value's h, and is applied
                    // only if one of them is non-empty.
                    var closeTextColor = closeTextLiveData.value?.let { it.u?.b_4 }
                    if (closeTextColor.isNullOrEmpty()) closeTextColor = null
                    if (closeTextColor == null) {
                        closeTextColor = closeTextLiveData.value?.let { it.t.h?.a }
                        if (closeTextColor.isNullOrEmpty()) closeTextColor = null
                        if (closeTextColor == null) closeTextColor = closeTextLiveData.value?.h
                    }
                    if (!closeTextColor.isNullOrEmpty()) {
                        closeTextView.setTextColor(Color.parseColor(closeTextColor))
                    }
                    closeTextView.visibility = View.VISIBLE
                    d.e(closeTextView, linkProperty)
                }
            } else {
                closeIconView.visibility = View.VISIBLE
                closeIconView.contentDescription = closeButtonProperty.b_4
            }
        } else {
            closeIconView.visibility = View.VISIBLE
            closeIconView.contentDescription = closeButtonProperty.b_4
        }

        val additionalViews = fragment.R0()
        val additionalProperty = uiProperty.g
        // All three slots e, c and d are styled the same way with the color from U0().Y0(), but at
        // most one of them is made visible.
        d.b(additionalViews.e, additionalProperty, fragment.U0().Y0(), false, fragment.j1)
        var additionalView: TextView? = additionalViews.c
        d.b(additionalView, additionalProperty, fragment.U0().Y0(), false, fragment.j1)
        val afterDpdView = additionalViews.d
        d.b(afterDpdView, additionalProperty, fragment.U0().Y0(), false, fragment.j1)
        val additionalDescriptionProperty = uiProperty.g
        val additionalText = additionalDescriptionProperty.e
        if (additionalDescriptionProperty.a()) {
            if (!additionalDescriptionProperty.e.isNullOrEmpty()) {
                // "AfterDPD" picks d, "AfterDescription" picks c, "AfterTitle" picks e, and any
                // other o shows none. Slots not picked keep their current visibility.
                additionalView = when (bannerData.o) {
                    "AfterDPD" -> afterDpdView
                    "AfterDescription" -> additionalView
                    "AfterTitle" -> additionalViews.e
                    else -> null
                }
                if (additionalView != null) {
                    additionalView.visibility = View.VISIBLE
                    d.f(additionalView, additionalText)
                }
            }
        }

        // The logo is hidden for the "one_third" layout, going by the LiveData value, and the
        // image is loaded only when bannerData's own layout is not "one_third".
        val logo = fragment.R0().i
        logo.visibility =
            if ("one_third" != fragment.U0().e.value?.let { it.t.b }) View.VISIBLE else View.GONE
        if ("one_third" != uiProperty.b) {
            val logoProperty = uiProperty.n
            if (logoProperty.b()) {
                val context = logo.context
                val sharedPreferences = context.getSharedPreferences(
                    "com.onetrust.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0
                )
                val profileCheckPreferences = context.getSharedPreferences(
                    "com.onetrust.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0
                )
                // When the multi profile flag reads true, the preferences used are whatever f
                // returns for the stored active profile id; otherwise the default preferences file
                // is read directly.
                val preferences: SharedPreferences =
                    if (androidx.lifecycle.b_2.y(false, profileCheckPreferences, "OT_ENABLE_MULTI_PROFILE")) {
                        f(context, sharedPreferences, sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", ""))
                    } else {
                        sharedPreferences
                    }
                // With offline loading on, only the logo from configuration j1 is used; if j1 or
                // its bannerLogo is null, the image is left unchanged.
                if (preferences.getBoolean("OTT_LOAD_OFFLINE_DATA", false)) {
                    val configuration = fragment.j1
                    if (configuration != null && configuration.bannerLogo != null) {
                        logo.setImageDrawable(fragment.j1!!.bannerLogo)
                    }
                } else {
                    val logoContext = logo.context
                    val logoPreferences = logoContext.getSharedPreferences(
                        "com.onetrust.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0
                    )
                    val offlinePreferences: SharedPreferences =
                        if (androidx.lifecycle.b_2.y(
                                false,
                                logoContext.getSharedPreferences(
                                    "com.onetrust.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0
                                ),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            f(logoContext, logoPreferences, logoPreferences.getString("OT_ACTIVE_PROFILE_ID", ""))
                        } else {
                            logoPreferences
                        }
                    // The offline logo is used when the offline data set flag is true and
                    // a.a.a.a.a.f.d.a returns false for the context; in every other case the logo
                    // is fetched from its URL.
                    if (offlinePreferences.getBoolean("OTT_OFFLINE_DATA_SET_FLAG", false) &&
                        !a.a.a.a.a.f.d.a(logo.context)
                    ) {
                        val configuration = fragment.j1
                        if (configuration != null && configuration.bannerLogo != null) {
                            OTLogger.a(3, "OTSDKBanner", "Loading offline set logo for Banner.")
                            logo.setImageDrawable(fragment.j1!!.bannerLogo)
                        }
                    } else {
                        val logoUrl = logoProperty.a()
                        val requestListener = a.a.a.a.b.g.a_2(logoUrl)
                        // The image is loaded from the URL returned by logoProperty.a(), with
                        // R.drawable.ic_ot, requestListener and 10000 passed to the request.
                        Glide.with(logo).load(logoUrl).i()
                            .h(R.drawable.ic_ot).L(requestListener).x(10000).into(logo)
                    }
                }
            } else {
                // When logoProperty.b() is false, the logo is collapsed with a wrap content height
                // and hidden.
                logo.layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                logo.visibility = View.GONE
            }
        }

        val buttonViews = fragment.R0()
        val acceptAll = buttonViews.w
        val acceptAllProperty = uiProperty.i
        val acceptAllText = bannerData.b
        acceptAll.text = acceptAllText
        // Accept all needs both m true and non-empty text; its colors fall back from t.i to the
        // value's i and j.
        acceptAll.visibility =
            if (bannerData.m && !acceptAllText.isNullOrEmpty()) View.VISIBLE else View.GONE
        val acceptBackgroundLiveData = fragment.U0().e
        var acceptBackground = acceptBackgroundLiveData.value?.let { it.t.i?.b_4 }
        if (acceptBackground.isNullOrEmpty()) acceptBackground = null
        if (acceptBackground == null) acceptBackground = acceptBackgroundLiveData.value?.i
        val acceptTextLiveData = fragment.U0().e
        var acceptTextColor = acceptTextLiveData.value?.let { it.t.i?.c }
        if (acceptTextColor.isNullOrEmpty()) acceptTextColor = null
        if (acceptTextColor == null) acceptTextColor = acceptTextLiveData.value?.j
        u.l(acceptAll, acceptAllProperty, acceptBackground, acceptTextColor, acceptAllProperty.d, fragment.j1)
        val rejectAllProperty = uiProperty.j
        val rejectAll = buttonViews.x
        // Reject all depends only on c, and its text is set even when empty; its colors fall back
        // from t.j to the value's i and j.
        rejectAll.visibility = if (bannerData.c) View.VISIBLE else View.GONE
        rejectAll.text = bannerData.d
        val rejectBackgroundLiveData = fragment.U0().e
        var rejectBackground = rejectBackgroundLiveData.value?.let { it.t.j?.b_4 }
        if (rejectBackground.isNullOrEmpty()) rejectBackground = null
        if (rejectBackground == null) rejectBackground = rejectBackgroundLiveData.value?.i
        val rejectTextLiveData = fragment.U0().e
        var rejectTextColor = rejectTextLiveData.value?.let { it.t.j?.c }
        if (rejectTextColor.isNullOrEmpty()) rejectTextColor = null
        if (rejectTextColor == null) rejectTextColor = rejectTextLiveData.value?.j
        u.l(rejectAll, rejectAllProperty, rejectBackground, rejectTextColor, rejectAllProperty.d, fragment.j1)

        val preferenceViews = fragment.R0()
        val showPreferencesProperty = uiProperty.k
        val showPreferences = preferenceViews.T
        val preferencesText = bannerData.a
        showPreferences.text = preferencesText
        val showPreferencesButton = bannerData.n
        val showAsLink = bannerData.e
        // Preferences appear as a button T or as a link N, never both: n true with e false shows
        // the button, n true with e true shows the link, and n false hides both.
        showPreferences.visibility =
            if (showPreferencesButton && !showAsLink) View.VISIBLE else View.GONE
        val preferencesBackgroundLiveData = fragment.U0().e
        var preferencesBackground = preferencesBackgroundLiveData.value?.let { it.t.k?.b_4 }
        if (preferencesBackground.isNullOrEmpty()) preferencesBackground = null
        // Background falls back from t.k.b_4 to the value's f, and border falls back from t.k.d to
        // the value's g; the text color comes from U0().Z0().
        if (preferencesBackground == null) preferencesBackground = preferencesBackgroundLiveData.value?.f
        val preferencesTextColor = fragment.U0().Z0()
        val preferencesBorderLiveData = fragment.U0().e
        var preferencesBorder = preferencesBorderLiveData.value?.let { it.t.k?.d }
        if (preferencesBorder.isNullOrEmpty()) preferencesBorder = null
        if (preferencesBorder == null) preferencesBorder = preferencesBorderLiveData.value?.g
        u.l(showPreferences, showPreferencesProperty, preferencesBackground, preferencesTextColor, preferencesBorder, fragment.j1)
        val preferencesLink = preferenceViews.N
        preferencesLink.text = preferencesText
        preferencesLink.visibility =
            if (showPreferencesButton && showAsLink) View.VISIBLE else View.GONE
        val linkColor = fragment.U0().Z0()
        val linkConfiguration = fragment.j1
        val fontProperty = showPreferencesProperty.a
        d.c(preferencesLink, fontProperty, linkConfiguration)
        // The font size string is parsed with toFloat, which throws NumberFormatException for
        // non-numeric text. Example: "14" sets the link to 14sp.
        if (!fontProperty.b_4.isNullOrEmpty()) {
            preferencesLink.textSize = fontProperty.b_4!!.toFloat()
        }
        if (!linkColor.isNullOrEmpty()) {
            preferencesLink.setTextColor(Color.parseColor(linkColor))
        }
        d.e(preferencesLink, linkProperty)
    }
}
