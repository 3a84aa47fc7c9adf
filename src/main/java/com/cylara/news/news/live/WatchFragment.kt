/*
 * Runs the watch tab: a lead video area that is either a tappable thumbnail or a child
 * PlayerFragment, a channel logo, and an error view with retry. updateLeadVideo in the companion
 * switches between thumbnail and player based on the play-requested flag in
 * playerFragmentViewModel. WatchObserverItems calls it after storing the video, guide item and
 * branch URL in the activity-scoped watchViewModel, so the resume block can redraw the lead video
 * after a view rebuild. onPause and onHiddenChanged stamp currentTimestampMillis, which onResume
 * and onViewCreated compare with the refresh interval to decide on reloading data.
 */
package com.cylara.news.news.live

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.util.UnstableApi
import coil3.SingletonImageLoader
import coil3.compose.rememberAsyncImagePainter
import com.cylara.news.NbcFragment
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.loadImage
import com.cylara.news.core.utils.MarketUtils
import com.cylara.news.home.databinding.FragmentWatchBinding
import com.cylara.news.model.room.DefaultFastGuideItemModel
import com.cylara.news.network.model.VideoItem
import com.cylara.news.ui.compose.theme.NBCULTheme
import com.cylara.news.videoplayer.PlayerConfig
import com.cylara.news.videoplayer.PlayerFragment
import com.cylara.news.videoplayer.viewmodel.PlayerFragmentViewModel
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

@UnstableApi
@AndroidEntryPoint(NbcFragment::class)
class WatchFragment : Hilt_WatchFragment<FragmentWatchBinding>(FragmentWatchBinding::inflate) {
    @Inject
    lateinit var configUtils: ConfigUtils

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    /**
     * Set only by updateLeadVideo and cleared when the player is removed or the view is destroyed;
     * the resume block in onViewCreated redraws the lead video only while this is null.
     */
    var playerFragment: PlayerFragment? = null
    /**
     * Tag under which the player child is added and looked up, so every findFragmentByTag call
     * here finds the same player.
     */
    private val fragmentTag = "WatchFragment"
    /**
     * Activity-scoped, so the stored video, timestamp and carousel outlive this fragment's view
     * and the fragment itself within the activity.
     */
    val watchViewModel: WatchViewModel by activityViewModels()
    /**
     * Fragment-scoped, unlike watchViewModel: the schedule, play-requested flag and smilContent
     * last as long as this fragment, not only its view.
     */
    val liveViewModel: LiveViewModel by viewModels()
    val playerFragmentViewModel: PlayerFragmentViewModel by viewModels()
    /**
     * Kept in fields so onDestroyView can pass the same instances to removeObserver that
     * onViewCreated attached.
     */
    private val playerStateObserver = FragmentObserver(this, 1)
    private val watchDataObserver = FragmentObserver(this, 0)

    companion object {
        // Does nothing when currentVideo is null. While no play is requested it shows the video
        // image with a play icon and removes any tagged player child; a tap sets the flag and
        // calls this method again with the same arguments, which then hides the thumbnail and adds
        // an autoplaying PlayerFragment into R.id.player. If a tagged player already exists, the
        // requested branch changes nothing.
        fun updateLeadVideo(
            fragment: WatchFragment,
            currentVideo: VideoItem?,
            fastGuideItemModel: DefaultFastGuideItemModel?,
            watchPageBranchUrl: String?,
        ) {
            if (currentVideo != null) {
                if (!fragment.playerFragmentViewModel.isPlayRequested()) {
                    fragment.binding.leadVideo.visibility = View.VISIBLE
                    fragment.binding.leadVideo.setContent {
                        NBCULTheme(darkTheme = true, marketColors = MarketUtils.useMarketTheme()) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clickable {
                                        // Set before the repeat call so that call takes the branch
                                        // that creates the player.
                                        fragment.playerFragmentViewModel.setPlayRequested(true)
                                        updateLeadVideo(
                                            fragment,
                                            currentVideo,
                                            fastGuideItemModel,
                                            watchPageBranchUrl
                                        )
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                // Full-size image loaded asynchronously from the video's image URL
                                // with the app-wide image loader; the play icon below is drawn
                                // centred on top of it.
                                Image(
                                    painter = rememberAsyncImagePainter(
                                        model = currentVideo.image?.url,
                                        imageLoader = SingletonImageLoader.get(LocalContext.current)
                                    ),
                                    contentDescription = stringResource(R.string.play),
                                    modifier = Modifier.fillMaxSize()
                                )
                                Image(
                                    painter = painterResource(R.drawable.lead_video_play_icon),
                                    contentDescription = stringResource(R.string.play)
                                )
                            }
                        }
                    }
                    //region Remove player fragment from layout
                    val player = fragment.childFragmentManager.findFragmentByTag(fragment.fragmentTag)
                    // Dropping the old player here means the next play request builds a fresh one
                    // for the current video.
                    if (player != null) {
                        fragment.childFragmentManager.beginTransaction().remove(player).commit()
                        fragment.playerFragment = null
                    }
                    //endregion
                } else {
                    //region Create player fragment if not already created
                    if (fragment.childFragmentManager.findFragmentByTag(fragment.fragmentTag) == null) {
                        // The thumbnail is hidden just before the player is added, so only one of
                        // the two shows.
                        fragment.binding.leadVideo.visibility = View.GONE
                        // Muted by default only when config is loaded and the watch player flag is
                        // enabled; an unloaded config or a missing flag gives an unmuted player.
                        // isPlayRequested is true because this branch runs only after a request.
                        fragment.playerFragment = PlayerFragment.newInstance(
                            currentVideo,
                            PlayerConfig(
                                isAutoPlayEnabled = true,
                                isMutedByDefault = fragment.configUtils.isConfigLoaded() &&
                                    fragment.configUtils.currentConfig().featureFlags?.watchPlayerFlag?.enabled == true,
                                isPlayRequested = true,
                                sectionId = "8.4",
                                assetId = watchPageBranchUrl,
                                playbackRecord = fastGuideItemModel,
                            ),
                        ).apply {
                            cancelPendingPlaybackMessage()
                        }
                        // Added under the tag so later lookups see it; commit() schedules the
                        // transaction rather than running it at once.
                        fragment.childFragmentManager.beginTransaction()
                            .add(
                                R.id.player,
                                fragment.playerFragment!!,
                                fragment.fragmentTag,
                            ).commit()
                    }
                    //endregion
                }
            }
        }
    }

    @Composable
    fun renderLogoView() {
        // Hosts a new ComposeView, given no content here, filling the space; WatchObserverItems
        // draws this in the guide's place while the schedule is not a success.
        AndroidView(factory = {
            ComposeView(it)
        }, modifier = Modifier.fillMaxSize())
    }

    /**
     * Setting the value to null before detaching stops the next view's observer from having this
     * view's last playback state replayed. commitNow removes the player before this method
     * returns, also when the activity goes away with its state already saved.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        playerFragmentViewModel.smilContent.value = null
        playerFragmentViewModel.smilContent.removeObserver(playerStateObserver)
        watchViewModel.carouselUpdate.removeObserver(watchDataObserver)
        playerFragment?.let {
            childFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
        }
        // With the reference cleared, the next view's resume block takes the playerFragment ==
        // null path and redraws the lead video.
        playerFragment = null
    }

    override fun onPause() {
        super.onPause()
        // Records when the user left, for the timeout check in onResume.
        watchViewModel.currentTimestampMillis = System.currentTimeMillis()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Stamps the time on every hide and show, as onPause does, so the next timeout check
        // counts from this change.
        binding.fastLogo.visibility = if (hidden) View.GONE else View.VISIBLE
        watchViewModel.currentTimestampMillis = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()

        val createdAt = watchViewModel.currentTimestampMillis
        // A null result from isTimedOut counts as not timed out because of the == true comparison,
        // so no refresh happens then.
        if (NbcFragment.isTimedOut(createdAt, watchViewModel.configUtils.refreshInterval) == true) {
            Timber.d("Refreshing watch page after time out")
            // When the user comes back to the fragment, if timeout, refresh the data
            refreshWatchData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reset before anything else runs, so a fragment created while hidden shows the thumbnail
        // instead of starting a player when the resume block runs.
        if (isHidden) {
            playerFragmentViewModel.setPlayRequested(false)
        }
        super.onViewCreated(view, savedInstanceState)
        // This runs on each resume. Without a player, the lead video is rebuilt from the stored
        // video.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                if (playerFragment == null) {
                    updateLeadVideo(
                        this@WatchFragment,
                        watchViewModel.currentVideo,
                        watchViewModel.fastGuideItemModel,
                        watchViewModel.watchPageBranchUrl
                    )
                }
            }
        }
        binding.fastLogo.loadImage(
            configUtils.currentConfig().configurations?.assets?.fastLogo ?: "",
            ImageView.ScaleType.FIT_START,
            false,
        )

        playerFragmentViewModel.smilContent.observe(
            viewLifecycleOwner, playerStateObserver
        )

        // A stamp of 0 means no time was recorded, so no check is made. On timeout the stamp is
        // reset and the stored carousel cleared before the observer attaches below, so it receives
        // null instead of the stale page.
        if (watchViewModel.currentTimestampMillis != 0L) {
            if (NbcFragment.isTimedOut(
                    watchViewModel.currentTimestampMillis,
                    watchViewModel.configUtils.refreshInterval
                ) == true
            ) {
                // When the user comes back to the fragment, if timeout, refresh the data
                watchViewModel.currentTimestampMillis = 0
                watchViewModel.carouselUpdate.value = null
            }
        }

        // LiveData hands the current value to a newly attached observer, so the observer gets
        // whatever the carousel holds right away.
        watchViewModel.carouselUpdate.observe(viewLifecycleOwner, watchDataObserver)
        analyticsManager.enterTrackScreen()
        binding.error.apply {
            // The text colour is set only when the error layout has a retryMessage view; retries
            // go through WatchRetryListener.
            findViewById<TextView>(R.id.retryMessage)?.setTextColor(
                resources.getColor(
                    R.color.secondaryDark,
                    null
                )
            )
            setListener(WatchRetryListener(this@WatchFragment))
        }
    }

    /**
     * Reloads the watch page only when config is loaded and some tab bar item's URL contains
     * "://tab/watch"; with no such tab only the schedule is refreshed, which happens in every
     * case.
     */
    fun refreshWatchData() {
        val watchTab = if (watchViewModel.configUtils.isConfigLoaded()) {
            watchViewModel.configUtils.tabBarItems?.find { it.url?.contains("://tab/watch") == true }
        } else {
            null
        }
        if (watchTab != null) {
            watchViewModel.getWatchPage(watchTab)
        }
        liveViewModel.refreshSchedule()
    }
}
