/*
 * Hosts one video player as a child fragment, found by a fixed tag, for article detail screens.
 * playVideo either creates and adds a new player, registering this fragment as its completion,
 * event and end-card listener, or reuses the existing player and loads the video once the fragment
 * is resumed. The article must be in the arguments, because onCreate reads it with a non-null
 * assertion. When autoplay is allowed, onResume plays pendingVideo, and closing the end card
 * removes the player and pops its back stack entry.
 */
package com.cylara.news.news.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.media3.common.util.UnstableApi
import androidx.viewbinding.ViewBinding
import com.cylara.identity.ui.components.input.UiCallbackDispatcher
import com.cylara.news.NbcFragment
import com.cylara.news.analytics.AnalyticsDispatcher
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.ContinuousPlay
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.analytics.comscore.ComScoreManager
import com.cylara.news.model.Article
import com.cylara.news.network.model.VideoItem
import com.cylara.news.news.ui.atoms.EndVideoCardLayout
import com.cylara.news.player.VideoAnalyticsListener
import com.cylara.news.player.utils.PlayerUtils
import com.cylara.news.videoplayer.PlayerFragment
import com.cylara.news.videoplayer.VideoCompletionListener
import com.nbcuni.nbcots.nbcdfw.android.R
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

@UnstableApi
abstract class DetailBaseFragment<T : ViewBinding>(bindInflater: (LayoutInflater, ViewGroup?, Boolean) -> T) :
    NbcFragment<T>(bindInflater), EndVideoCardLayout.EndCardItemListener, VideoCompletionListener,
    VideoAnalyticsListener {

    lateinit var article: Article
    /**
     * This class only reads this value, in onResume, and never clears it, so it is played again on
     * every resume while autoplay is allowed.
     */
    var pendingVideo: VideoItem? = null

    var endCardItems: ArrayList<*>? = null

    /**
     * Set by playVideo and cleared in onPause.
     */
    var currentVideo: VideoItem? = null

    @Inject
    lateinit var comScoreManager: ComScoreManager

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var playerUtils: PlayerUtils

    @Inject
    lateinit var analyticDispatcher: AnalyticsDispatcher
    var continuousPlay = ContinuousPlay.FIRST_PLAY
    var template = Template.GENERAL_VIDEO
    var contentType = ContentType.ARTICLE

    /**
     * Lookup, add and popBackStack all use this one tag, so they must stay in step.
     */
    private val playerFragmentTag = "PlayerFragment"

    companion object

    /**
     * Retrieves playerFragment if any are available, if not null will be returned
     */
    fun findPlayerFragment(): PlayerFragment? = if (host == null) {
        null
    } else {
        childFragmentManager.findFragmentByTag(playerFragmentTag) as? PlayerFragment
    }

    /**
     * Check if PlayerFragment is available, return true if available, otherwise false
     */
    fun hasPlayerFragment(): Boolean {
        return childFragmentManager.findFragmentByTag(playerFragmentTag) != null
    }

    /**
     * Send requested video to a player in PlayerFragment, create a new playerFragment if it isn't available
     */
    open fun playVideo(video: VideoItem?) {
        // A null video is ignored, and currentVideo and analytics stay unchanged.
        if (video == null) return
        currentVideo = video
        Timber.d("New playback session created")
        // A new comScore session starts on every call, including when an existing player is
        // reused.
        comScoreManager.streamingAnalytics.createPlaybackSession()

        analyticDispatcher.dispatch(UiCallbackDispatcher(15))

        // On the first call no tagged fragment exists, so a player is created and added. On later
        // calls the existing player is reused.
        if (childFragmentManager.findFragmentByTag(playerFragmentTag) == null) {
            val currentFragment: PlayerFragment =
                PlayerFragment.newInstance(video).apply {
                    setVideoCompletionListener(this@DetailBaseFragment)
                    setVideoEventListener(this@DetailBaseFragment)
                    setEndCardListener(this@DetailBaseFragment)

                    cancelPendingPlaybackMessage()
                }

            childFragmentManager.commit {
                add(R.id.featured_video_container, currentFragment, playerFragmentTag)
                // The back stack entry carries the same tag, so removePlayerFragment can pop it by
                // name.
                addToBackStack(playerFragmentTag)
            }
        } else {
            findPlayerFragment()?.also { playerFragment ->
                // Make sure the end card listener is set on the existing PlayerFragment
                playerFragment.getEndVideoCard().setOnEndCardItemListener(this)
            }
            // Update video
            lifecycleScope.launch {
                // Wait until the fragment is resumed
                lifecycle.withResumed {
                    // The lookup runs again after resuming, because the player may have been
                    // removed meanwhile, and then nothing is loaded.
                    findPlayerFragment()?.loadVideo(video)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the arguments are missing or hold no article under this key, so every subclass
        // must be created with it.
        article = arguments?.getParcelable<Article>("args_article")!!
    }

    override fun onArticleSelected(article: Article) {
    }

    final override fun onCloseRequested() {
        // The end card is hidden before the player is torn down.
        findPlayerFragment()?.setEndCardVisible(false)
        // Destroy the player once the end card is dismissed
        removePlayerFragment(this)
    }

    override fun onPause() {
        super.onPause()
        currentVideo = null
    }

    override fun onResume() {
        super.onResume()
        pendingVideo?.also { video ->
            if (playerUtils.shouldAutoPlay()) {
                playVideo(video)
            }
        }
    }

    /**
     * This destroys the player fragment if any exists
     *
     */
    fun removePlayerFragment(fragment: DetailBaseFragment<*>) {
        // The host check guards the child manager access on the given fragment, which may not be
        // this one.
        if (fragment.host != null) {
            val currentFragment =
                fragment.childFragmentManager.findFragmentByTag(playerFragmentTag) as? PlayerFragment
            currentFragment?.also { playerFragment ->
                fragment.childFragmentManager.commit {
                    remove(playerFragment)
                }
                // An inclusive pop removes the tagged entry and every entry added above it.
                fragment.childFragmentManager.popBackStack(
                    playerFragmentTag,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
        }
    }
}
