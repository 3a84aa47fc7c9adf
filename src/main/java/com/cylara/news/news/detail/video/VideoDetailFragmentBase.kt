/*
 * Base of the video detail pages, generic over each page's view binding. The parent's callbacks
 * are routed to two hooks that every subclass must supply: a play request goes to playNextArticle,
 * and a finished countdown goes to onContinuousPlay.
 */
package com.cylara.news.news.detail.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.media3.common.util.UnstableApi
import androidx.viewbinding.ViewBinding
import com.cylara.news.analytics.adobe.ContinuousPlay
import com.cylara.news.network.model.VideoItem
import com.cylara.news.news.detail.DetailBaseFragment
import com.cylara.news.videoplayer.PlayerFragment

/**
 * A detail page led by a video: it plays the article's video on resume, and the end card's next (or its countdown
 * running out) moves on to the next video of the page.
 */
@UnstableApi
abstract class VideoDetailFragmentBase<B : ViewBinding>(bindInflater: (LayoutInflater, ViewGroup?, Boolean) -> B) :
    DetailBaseFragment<B>(bindInflater) {

    /** The video playing now; null until one is picked from the list. */
    var currentPost: VideoItem? = null

    /** The page's videos, in list order. */
    var videos: List<VideoItem>? = null

    /**
     * Looked up on every read rather than cached, so it is null whenever no player fragment is
     * found.
     */
    val playerFragment: PlayerFragment? get() = findPlayerFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pendingVideo = article.post
    }

    /**
     * Stores the mode in continuousPlay first, then reports it together with the article's content
     * id.
     */
    fun trackContinuousPlay(type: ContinuousPlay) {
        continuousPlay = type
        analyticsManager.trackContinuousPlay(type, article.contentId)
    }

    abstract fun onContinuousPlay()

    abstract fun playNextArticle()

    override fun onPlayRequested() = playNextArticle()

    override fun onTimerFinished() = onContinuousPlay()
}
