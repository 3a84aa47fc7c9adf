/*
 * Plays one video inside a parent fragment. The video and an optional PlayerConfig come from
 * arguments, and the view model, scoped to the parent, loads SMIL content sized to the player
 * container. When the SMIL arrives, live streams play at once and other videos first run a
 * pre-roll in an AdPlayerView, then hand over to content when the ad completes or fails. The
 * ExoPlayer is built in onStart and released in onStop, and its position and track choices are
 * saved to the view model. adStarted and isContentMode decide whether the ad or the content
 * receives pause, resume and cancel.
 */
package com.cylara.news.videoplayer

import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.drawable.Icon
import android.os.Bundle
import android.util.Pair
import android.util.Rational
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer.DecoderInitializationException
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil.DecoderQueryException
import androidx.media3.exoplayer.util.EventLogger
import com.cylara.news.NbcFragment
import com.cylara.news.analytics.AnalyticsDispatcher
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.analytics.adobe.AnalyticsHelper
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.analytics.adobe.VideoClickType
import com.cylara.news.analytics.adobe.VideoEvent
import com.cylara.news.analytics.comscore.ComScoreManager
import com.cylara.news.config.ConfigUtils
import com.cylara.news.home.databinding.FragmentPlayerBinding
import com.cylara.news.network.model.VideoItem
import com.cylara.news.news.detail.DetailActivity
import com.cylara.news.news.ui.atoms.EndVideoCardLayout
import com.cylara.news.player.VideoAnalyticsListener
import com.cylara.news.player.VideoPlaybackHandler
import com.cylara.news.player.utils.PlayerUtils
import com.cylara.news.utils.ShareUtils
import com.cylara.news.videoplayer.ads.AdPlayerView
import com.cylara.news.videoplayer.ads.PreRollState
import com.cylara.news.videoplayer.smil.SmilDocument
import com.cylara.news.videoplayer.utils.VideoPlaybackCache
import com.cylara.news.videoplayer.view.NbcPlayerControlView.ComponentClickListener
import com.cylara.news.videoplayer.view.NbcPlayerControlView.FullScreenModeChangedListener
import com.cylara.news.videoplayer.view.NbcPlayerView
import com.cylara.news.videoplayer.view.NbcPlayerControlView.PipModeChangedListener
import com.cylara.news.videoplayer.view.NbcPlayerControlView.ShareButtonClickListener
import com.cylara.news.videoplayer.viewmodel.PlayerFragmentViewModel
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import tv.freewheel.ad.AdResponse
import timber.log.Timber

/**
 * Implements Player.Listener so this same instance is added to each ExoPlayer that ensurePlayer
 * builds. It implements DismissListener so the end card can report a dismissal back here.
 */
@UnstableApi
@AndroidEntryPoint(NbcFragment::class)
class PlayerFragment :
    Hilt_PlayerFragment<FragmentPlayerBinding>(FragmentPlayerBinding::inflate),
    Player.Listener,
    EndVideoCardLayout.DismissListener {

    /**
     * True from enterFullScreen until exitFullScreen. While it is set, a back press or an end-card
     * dismissal leaves full screen instead of finishing the activity.
     */
    private var isFullScreen: Boolean = false
    /**
     * The container the view was taken from on entering full screen. exitFullScreen puts the view
     * back into it and then clears it.
     */
    private var originalParent: ViewGroup? = null
    /**
     * Only holds SMIL whose sequence URL is non-empty. Null means there is nothing to play, so
     * ensurePlayer does not start playback and startPlayback returns early.
     */
    private var currentSmil: SmilDocument? = null
    private var playerView: NbcPlayerView? = null
    /**
     * Null from onStop until the next ensurePlayer, so every use goes through a safe call.
     */
    private var player: ExoPlayer? = null
    /**
     * Replaced on each startPlayback. Its pending tracking message is cancelled on pause, on error
     * and before a new media source is set.
     */
    private var handler: VideoPlaybackHandler? = null
    private var videoCompletionListener: VideoCompletionListener? = null
    private var videoEventListener: VideoAnalyticsListener? = null
    private var endCardListener: EndVideoCardLayout.EndCardItemListener? = null
    /**
     * Wall-clock milliseconds when picture-in-picture was entered while STARTED. The exit events
     * report the seconds elapsed since then.
     */
    private var pipStartTime: Long = 0L
    /**
     * Scoped to the parent fragment, so the video, the saved position and the track selection are
     * kept by the parent's view model rather than this fragment.
     */
    val viewModel by viewModels<PlayerFragmentViewModel>(ownerProducer = { requireParentFragment() })

    @Inject
    lateinit var comScoreManager: ComScoreManager

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var configUtils: ConfigUtils

    @Inject
    lateinit var playerUtils: PlayerUtils

    @Inject
    lateinit var analyticDispatcher: AnalyticsDispatcher

    /**
     * Only passed to the player view. Whether content starts playing is taken from
     * viewModel.isAutoPlay instead.
     */
    private var autoPlay: Boolean = false
    /**
     * The default mute from the config. While true, getEffectiveVolume returns 0 whatever the
     * shared volume is. A user mute toggle clears it, as can a picture-in-picture change.
     */
    private var muted: Boolean = false
    /**
     * Used as the point at which ads run. startAds shows a pre-roll only while the saved playback
     * position is absent or near this value, as judged by isPositionNear.
     */
    private var startPosition: Long? = null
    private var config: PlayerConfig? = null

    /**
     * Set once an AdPlayerView is created. Together with isContentMode below, which is set when
     * the pre-roll completes or fails, adStarted && !isContentMode means the ad currently owns
     * playback.
     */
    private var adStarted: Boolean = false
    private var isContentMode: Boolean = false

    /**
     * A new view is made on each ad start and laid over the fragment's root view.
     */
    private var adView: AdPlayerView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered as not exported, so only broadcasts sent by this app, such as the
        // PendingIntents built in createPipRemoteAction, reach it. onDetach unregisters it.
        ContextCompat.registerReceiver(requireContext(), mediaControlReceiver, IntentFilter(ACTION_MEDIA_CONTROL), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The config may be null, because newInstance defaults it to null. Every read below falls
        // back with ?:, so a missing config means no autoplay, no default mute and no play
        // request.
        config = requireArguments().getParcelable(ARGS_PARAM_PLAYER_CONFIG)
        autoPlay = config?.isAutoPlayEnabled ?: false
        muted = config?.isMutedByDefault ?: false
        viewModel.setPlayRequested(config?.isPlayRequested ?: false)
        startPosition = config?.startPosition
        viewModel.setPlayRequested(config?.isPlayRequested ?: false)
        // Handle video from arguments
        viewModel.updateVideo(requireArguments().getParcelable(ARGS_VIDEO)!!)

        // Bound to this fragment's lifecycle, so the callback only intercepts back presses while
        // the fragment is started and is dropped when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)

    }

    /**
     * Must be called before onViewCreated, because that is the only place the listener is handed
     * to the end card.
     */
    fun setEndCardListener(endCardListener: EndVideoCardLayout.EndCardItemListener) {
        this.endCardListener = endCardListener
    }

    /**
     * Called once per view from onViewCreated. It routes each control-bar callback to analytics
     * and, for full screen, picture-in-picture and share, to the matching fragment action.
     */
    private fun attachPlayerViewListeners() {
        playerView?.setControllerOnFullScreenModeChangedListener(object : FullScreenModeChangedListener {
            override fun onFullScreenModeChanged(isFullScreen: Boolean) {
                analyticsManager.apply {
                    trackClick(
                        if (isFullScreen) VideoClickType.FULL_SCREEN else VideoClickType.COLLAPSE_SCREEN
                    )
                }
                if (isFullScreen) enterFullScreen() else exitFullScreen()
            }
        })

        playerView?.setControllerOnPipModeChangedListener(object : PipModeChangedListener {
            override fun onPipModeChanged(pipOn: Boolean) {
                if (pipOn) {
                    // Params are built from the current play state, so the single
                    // picture-in-picture action shows pause while playing and play otherwise.
                    requireActivity().enterPictureInPictureMode(buildPipParams())
                }
            }
        })

        playerView?.setControllerOnShareButtonClickListener(object : ShareButtonClickListener {
            override fun onShareClicked() {
                analyticsManager.trackShare(
                    AnalyticsHelper.getVideoUrl(viewModel.video),
                    viewModel.video.title ?: "",
                    viewModel.video.description ?: "",
                    Template.VIDEOS,
                    ContentType.VIDEO
                )
                (activity as? DetailActivity)?.setShareMode(true)
                val shareIntent = ShareUtils.createShareIntent(
                    viewModel.videoConfig.title, viewModel.videoConfig.shareUrl
                )
                startActivity(shareIntent)
            }
        })

        playerView?.setControllerOnComponentClickListener(object : ComponentClickListener {
            override fun onVolumeChanged(mute: Boolean) {
                // Only the shared mute state changes here. The config default in muted is left as
                // it was.
                playerUtils.setMuted(mute)
            }

            override fun onPlayPauseClicked(isPlaying: Boolean) {
                analyticsManager.apply {
                    trackClick(
                        if (isPlaying) VideoClickType.PLAY else VideoClickType.PAUSE
                    )
                }

            }

            override fun onMenuClicked() {
                analyticsManager.trackClick(VideoClickType.MENU)
            }

            override fun onMuteToggled(isMuted: Boolean) {
                // Clearing the config default makes getEffectiveVolume follow the shared volume
                // from now on, so the user's choice wins over the default mute.
                muted = false
                playerUtils.setMuted(isMuted)
                analyticsManager.trackClick(VideoClickType.MUTE)
            }

            override fun onCaptionClicked() {
                analyticsManager.trackClick(VideoClickType.CLOSED_CAPTION)
            }
        })
    }

    fun setVideoEventListener(listener: VideoAnalyticsListener) {
        videoEventListener = listener
    }
    fun setVideoCompletionListener(listener: VideoCompletionListener) {
        videoCompletionListener = listener
    }

    /**
     * Visibility and the card's timer change together, so the timer runs only while the card is
     * shown. It uses binding, so it is only valid while the view exists.
     */
    fun setEndCardVisible(isVisible: Boolean) {
        binding.endVideo.apply {
            visibility = if (isVisible) View.VISIBLE else View.GONE
            binding.endVideo.toggleTimer(isVisible)
        }
    }
    /**
     * In full screen it clicks the full-screen button, so the control view's listener runs the
     * same path as a tap: the analytics click followed by exitFullScreen.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (isFullScreen) {
                requireView().findViewById<ImageButton>(R.id.exo_fullscreen)?.performClick()
            } else {
                requireActivity().finish()
            }
        }
    }

    companion object {
        private const val ARGS_VIDEO = "ARGS_VIDEO"
        private const val ARGS_PARAM_PLAYER_CONFIG = " args_player_config"
        private const val ACTION_MEDIA_CONTROL = "action_media_control"
        /**
         * The two request codes keep the play and pause PendingIntents apart, since both wrap an
         * identical ACTION_MEDIA_CONTROL intent. With FLAG_UPDATE_CURRENT, one code would make
         * them a single entry.
         */
        private const val REQUEST_CODE_PLAY = 100
        private const val REQUEST_CODE_PAUSE = 101

        /**
         * The way to create this fragment. onCreate force-unwraps ARGS_VIDEO, so a fragment built
         * without this video argument crashes on creation.
         */
        fun newInstance(
            video: VideoItem,
            config: PlayerConfig? = null
        ): PlayerFragment {
            return PlayerFragment().apply {
                arguments = bundleOf(
                    ARGS_VIDEO to video,
                    ARGS_PARAM_PLAYER_CONFIG to config
                )
            }
        }
    }

    /**
     * ANDs with the inverse of the same five flags that hideSystemUi sets, so only those are
     * cleared and any other visibility flags survive.
     */
    private fun restoreSystemUi() {
        val decorView = requireActivity().window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility and
            (View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY).inv()
    }

    /**
     * Toggles from the player's current state rather than from which action was tapped, because
     * both actions send the same intent. It does nothing while no player exists.
     */
    private val mediaControlReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == ACTION_MEDIA_CONTROL){
                player?.let {
                    if (it.isPlaying) it.pause() else it.play()
                    // Re-publishing the params swaps the window's action icon to match the new
                    // state.
                    requireActivity().setPictureInPictureParams(buildPipParams())
                }
            }
        }
    }

    /**
     * Always a 16:9 window with exactly one action. A null player counts as not playing, so the
     * play action is shown.
     */
    private fun buildPipParams(): PictureInPictureParams {
        val builder = PictureInPictureParams.Builder()
        builder.setAspectRatio(Rational(16, 9))
        val actions = listOf(
            if (player?.isPlaying == true) {
                createPipRemoteAction(R.drawable.ic_pause, R.string.pause_now, REQUEST_CODE_PAUSE)
            } else {
                createPipRemoteAction(R.drawable.ic_play, R.string.play_now, REQUEST_CODE_PLAY)
            }
        )
        builder.setActions(actions)
        return builder.build()
    }

    /**
     * The label is used both as the action title and as its content description.
     */
    private fun createPipRemoteAction(
        @DrawableRes iconResId: Int,
        @StringRes titleId: Int,
        requestCode: Int
    ): RemoteAction {
        return RemoteAction(
            Icon.createWithResource(requireContext(), iconResId),
            getString(titleId),
            getString(titleId),
            PendingIntent.getBroadcast(
                requireContext(),
                requestCode,
                Intent(ACTION_MEDIA_CONTROL),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
    }

    /**
     * Ends the analytics session, then detaches the ad listener so later ad callbacks cannot reach
     * the binding. The end card is hidden, which also stops its timer, before super while the
     * binding is still valid. The ad is cancelled only if it still owns playback.
     */
    override fun onDestroyView() {
        analyticsManager.endSession()
        adView?.setListener(null)
        setEndCardVisible(false)
        if (!isContentMode) {
           adView?.cancelAd(true)
        }
        super.onDestroyView()
    }

    /**
     * A dismissal in full screen leaves full screen through the button, which matches the
     * back-press path. Outside full screen nothing happens.
     */
    override fun onDismiss() {
        if (isFullScreen) {
            requireView().findViewById<ImageButton>(R.id.exo_fullscreen)?.performClick()
        }
    }

    /**
     * Unlocks rotation to the sensor. The view is moved from its container into the activity's
     * content frame, and that container is remembered so exitFullScreen can restore it.
     */
    private fun enterFullScreen() {
        requireActivity().requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_SENSOR

        originalParent = view?.parent as? ViewGroup
        originalParent?.removeView(view)

        (requireActivity().findViewById<ViewGroup>(android.R.id.content))?.addView(view)

        isFullScreen = true
        binding.endVideo.setFullscreen(true)
        hideSystemUi()

    }

    private fun exitFullScreen() {
        // Only non-live video is locked back to portrait. Live video keeps whatever orientation is
        // current.
        if (!viewModel.videoConfig.isLive) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        (view?.parent as? ViewGroup)?.removeView(view)
        // The view was detached from the content frame just above, since addView throws for a view
        // that still has a parent.
        originalParent?.addView(view)
        originalParent = null

        isFullScreen = false
        binding.endVideo.setFullscreen(false)
        restoreSystemUi()
    }


    /**
     * Binds the views and listeners, shows the loading view, observes SMIL and posts the first
     * size-dependent SMIL load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerView = view.findViewById(R.id.player_view)
        playerView?.setAutoPlayEnabled(autoPlay)
        // Only a fresh creation clears the shared view model state. After recreation with saved
        // state, the saved video state is kept.
        if (savedInstanceState == null) {
            viewModel.clearAll()
        }
        attachPlayerViewListeners()
        // Passes whatever setEndCardListener stored before this point, which may be null.
        binding.endVideo.setOnEndCardItemListener(endCardListener)
        binding.endVideo.setOnDismissListener(this)
        // The control view shows the text from buildErrorMessage for any playback error.
        playerView?.setErrorMessageProvider { e ->
            buildErrorMessage(e)
        }

        binding.loadingView.isVisible = true
        viewModel.smilContent.observe(viewLifecycleOwner) { smil ->
            if (smil != null) {
                currentSmil = smil
                // A SMIL with no sequence URL means there is no stream to play. The loading view
                // is replaced by a message, and currentSmil is nulled so ensurePlayer will not
                // start playback.
                if (smil.sequence?.url.isNullOrEmpty()) {
                    currentSmil = null
                    binding.loadingView.isVisible = false
                    binding.messageText.text = getString(R.string.live_stream_not_available)
                    analyticsManager.trackError("0000-${binding.messageText.text}")
                } else {
                    // For live video, startPlayback returns early while no player exists yet.
                    // ensurePlayer then calls startPlaybackOrAds again from currentSmil once a
                    // player is built.
                    startPlaybackOrAds()
                }
            }
        }
        binding.viewModel = viewModel
        // Posted, so the container has been measured before its size is used.
        postMetricsUpdate()
    }

    override fun onStart() {
        super.onStart()
        // Builds the player if onStop released it, and restarts playback when SMIL is already
        // held.
        ensurePlayer()
    }

    private fun postMetricsUpdate() {
        // Runs after the next layout pass, so measuredWidth and measuredHeight are real values
        // rather than 0.
        binding.playerContainer.post {
            updateVideoMetrics()
        }
    }

    private fun updateVideoMetrics() {
        // The posted runnable may run after the view is gone. In that case nothing is loaded.
        if (!isBindingReady) return
        // Passes an empty section id when there is no config. The asset id may stay null.
        viewModel.loadSmilContent(
            viewModel.videoConfig,
            binding.playerContainer.measuredWidth,
            binding.playerContainer.measuredHeight,
            config?.sectionId ?: "",
            config?.assetId
        )
    }

    /**
     * Compared by identity in onTracksChanged, so the same Tracks object does not raise the
     * warning toasts twice. It is reset for each new player.
     */
    private var lastTracks: Tracks? = null

    private fun pauseView() {
        playerView?.pause()
    }

    /**
     * ORs in the low-profile, full-screen, hide-navigation and sticky-immersive flags.
     * restoreSystemUi removes exactly these.
     */
    private fun hideSystemUi() {
        val decorView = requireActivity().window.decorView
        decorView.systemUiVisibility =
            (decorView.systemUiVisibility
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
    }

    /**
     * The player is created in onStart and released in onStop.
     */
    private fun ensurePlayer() {
        // An existing player is reused. Only a missing one is rebuilt, together with its
        // listeners.
        if (player == null) {
            lastTracks = null
            VideoPlaybackCache.clear()

            val newPlayer = ExoPlayer.Builder(requireContext()).build().also {
                // The player starts silent if either the shared mute or the config default is on.
                // startPlayback then applies getEffectiveVolume.
                if (playerUtils.isMuted || muted){
                    it.volume = 0f
                }
            }

            // Restores the track selection that releasePlayer saved from the previous player.
            newPlayer.trackSelectionParameters = viewModel.getTrackSelectionParameters()


            newPlayer.addListener(this)
            // Passing true lets the player handle audio focus itself.
            newPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true)
            newPlayer.addAnalyticsListener(EventLogger())
            newPlayer.addAnalyticsListener(ComScoreAnalyticsListener(comScoreManager, newPlayer, viewModel.videoConfig))
            newPlayer.addAnalyticsListener(AdobeAnalyticsListener(analyticsManager, newPlayer, config?.playbackRecord,))

            // Report play, pause and playback end to the analytics dispatcher
            newPlayer.addListener(object : Player.Listener {
                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                    super.onPlayWhenReadyChanged(playWhenReady, reason)
                    if (playWhenReady) {
                        analyticDispatcher.trackPlay(viewModel.video)
                    } else {
                        analyticDispatcher.trackPause()
                    }
                }
                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)
                    if (playbackState == Player.STATE_ENDED) {
                        analyticDispatcher.trackVideoEnd()
                    }
                }
            })

            player = newPlayer
        }

        // Runs whether or not a new player was just built. So both onStart after onStop and a
        // player error restart playback from the stored SMIL.
        if (currentSmil != null) {
            startPlaybackOrAds()
        }
    }

    /**
     * A video that is not equal to the current one replaces it and restarts everything. The same
     * video only resumes.
     */
    fun loadVideo(newVideo: VideoItem) {
        if (newVideo != viewModel.video) {
            viewModel.updateVideo(newVideo)
            restartPlayback()
        } else {
            resumePlayback()
        }
    }

    /**
     * The ad is paused while it owns playback. Otherwise the content player is paused, but only if
     * it is actually playing.
     */
    fun pausePlayback() {
        if (adStarted && !isContentMode) {
            adView?.pauseAd()
        } else if (player?.isPlaying == true) {
            player?.pause()
        }
    }

    fun cancelAd() {
        if (adStarted && !isContentMode) {
            adView?.cancelAd(true)
        }
    }

    /**
     * Releases the player, saving its state, and then clears the view model state.
     */
    private fun releaseAll() {
        releasePlayer()
        viewModel.clearAll()
    }

    /**
     * Saves the track selection and the playback state before release, so the next ensurePlayer
     * and startPlayback can restore them. player becomes null even when it was already null.
     */
    private fun releasePlayer() {
        player?.let { activePlayer ->
            viewModel.saveTrackSelectionFromPlayer(activePlayer)
            viewModel.saveStateFromPlayer(activePlayer)
            activePlayer.removeListener(this)
            activePlayer.release()
        }
        player = null
    }

    /**
     * After this, the next startAds treats the video as never having shown an ad.
     */
    private fun resetFlags() {
        adStarted = false
        isContentMode = false
    }

    fun cancelPendingPlaybackMessage() {
        handler?.removeMessages(VideoPlaybackHandler.TRACKING_MSG)
    }

    override fun onPause() {
        super.onPause()
        // In picture-in-picture the activity is paused but still visible, so playback is left
        // running.
        if (requireActivity().isInPictureInPictureMode) return

        // For content, the position is saved and the view is suspended. The auto-pause flag lets
        // resumePlayback start playing again even when autoplay is off.
        if (isContentMode) {
            viewModel.playbackPosition = player?.contentPosition
            playerView?.suspend()
            viewModel.setAutoPause(true)
            player?.playWhenReady = false
        } else {
            adView?.pauseAd()
            // Clear the saved position when it is still near the start position
            startPosition?.let { trigger ->
                if (isPositionNear(viewModel.playbackPosition ?: 0L, trigger)) {
                    viewModel.playbackPosition = null
                }
            }
        }
        cancelPendingPlaybackMessage()
    }

    override fun onStop() {
        // Release happens before super, which saves the player's track selection and state to the
        // view model.
        releasePlayer()
        super.onStop()
    }

    override fun onDetach() {
        super.onDetach()
        requireContext().unregisterReceiver(mediaControlReceiver)
    }

    @UnstableApi
    fun startPlayback() {
        analyticDispatcher.trackVideoEnd()
        binding.loadingView.isVisible = false

        // The loading view is hidden even when playback cannot start, whether because the fragment
        // is not added or because there is no player.
        if (!isAdded || player == null) return

        if (currentSmil?.sequence?.url.isNullOrEmpty()) return

        analyticsManager.trackVolume(0.0)
        val source = viewModel.createMediaSource(requireContext(), currentSmil)

        player?.apply {
            // Volume is re-applied on every start, so the default mute or shared volume set since
            // the player was built takes effect.
            volume = getEffectiveVolume()
            playWhenReady = viewModel.isAutoPlay

            // A saved item index means there is a position to restore. setMediaSource is then told
            // not to reset, so the seek just made is kept. Without one, playback starts from the
            // default position.
            val hasStartPosition = viewModel.startItemIndex != C.INDEX_UNSET
            if (hasStartPosition) {
                seekTo(viewModel.startItemIndex, viewModel.startPosition)
            }

            // Any tracking message left from an earlier start is dropped before a new handler
            // posts its own.
            cancelPendingPlaybackMessage()
            setMediaSource(source, !hasStartPosition)
            prepare()

            playerView?.setPlayer(this)
            playerView?.setFullScreen(isFullScreen)

            // A fresh handler is bound to the current player view and event listener. Its first
            // tracking message is sent at once.
            handler = VideoPlaybackHandler(playerView, videoEventListener)
            val message = handler?.obtainMessage(VideoPlaybackHandler.TRACKING_MSG)
            message?.let { handler?.sendMessage(it) }
        }
    }

    /**
     * Decides between content and pre-roll. With a start position and a saved position that is not
     * near it, content plays and no ad is shown. Without a start position, an ad already started
     * either hands to content, if it has finished, or is left running.
     */
    private fun startAds() {
        // The config default mute is re-applied on each ad start, undoing any earlier user toggle.
        muted = config?.isMutedByDefault ?: false
        val triggerPosition = startPosition
        if (triggerPosition != null) {
            val current = viewModel.playbackPosition
            if (current != null && !isPositionNear(current, triggerPosition)) {
                startPlayback()
                return
            }
        } else {
            if (adStarted) {
                if (isContentMode) startPlayback()
                return
            }
        }

        adStarted = true

        // The ad view copies the ad config and the current full-screen state. Its listener maps
        // pre-roll states to volume, analytics and the switch to content.
        adView = AdPlayerView(requireActivity()).apply {
            setAdConfig(viewModel.videoConfig.adConfig)
            setFullScreen(this@PlayerFragment.isFullScreen)
            setListener(object : AdPlayerView.AdListener {
                override fun onVolumeChanged(mute: Boolean) {
                    playerUtils.setMuted(mute)
                }

                override fun onMuteToggled(isMuted: Boolean) {
                    muted = false
                    playerUtils.setMuted(isMuted)
                    analyticsManager.trackClick(VideoClickType.MUTE)
                }

                override fun onAdResponse(adResponse: AdResponse) {
                        analyticsManager.trackAdResponse(adResponse)
                    }

                override fun onPreRollStateChanged(state: PreRollState) {
                    // Ignores callbacks once the fragment is being removed, is detached or has no
                    // activity, because the branches use binding and the activity.
                    if (!isRemoving && activity != null && !isDetached) {
                        when (state) {
                            // Both states re-apply the volume and report an ad start to
                            // measurement, with resumed telling them apart. Only PLAYING sends
                            // AD_START to the event listener.
                            PreRollState.RESUMED, PreRollState.PLAYING -> {
                                adView?.setAdVolume(getEffectiveVolume())
                                if (state == PreRollState.PLAYING) {
                                    Timber.d("===> Track Ad Start")
                                    videoEventListener?.onVideoEvent(VideoEvent.AD_START)
                                }
                                Timber.d("===> Track Ad Play")
                                comScoreManager.trackAdStart(
                                    networkId = viewModel.videoConfig.adConfig.networkId,
                                    contentTitle = viewModel.videoConfig.title,
                                    assetId = viewModel.videoConfig.adConfig.siteSection,
                                    videoCategory = viewModel.videoConfig.videoCategory,
                                    totalAdDuration = adView?.getTotalDuration() ?: 0L,
                                    resumed = (state == PreRollState.RESUMED)
                                )
                                binding.loadingView.isVisible = false
                            }

                            PreRollState.PAUSED -> {
                                Timber.d("===> Track Ad Pause")
                                comScoreManager.trackAdPause()
                            }

                            // Failure and completion both end the ad and start content. Completion
                            // analytics and AD_END are sent only for COMPLETED.
                            PreRollState.FAILED, PreRollState.COMPLETED -> {
                                binding.loadingView.isVisible = false
                                isContentMode = true
                                if (state != PreRollState.FAILED) {
                                    Timber.d("===> Track Ad Completed")
                                    analyticsManager.onAdCompleted()
                                    analyticsManager.onAdSessionEnd()

                                    videoEventListener?.onVideoEvent(VideoEvent.AD_END)
                                    comScoreManager.trackAdComplete()
                                } else
                                    Timber.d("===> Track Ad Failed")
                                startPlayback()
                            }

                            // Sets the volume as soon as the ad is requested, so the first frames
                            // already respect mute.
                            PreRollState.REQUESTED -> adView?.setAdVolume(getEffectiveVolume())
                            else -> {
                            }
                        }
                    }
                }

                // The ad's own full-screen button sets isFullScreen directly. It pauses the ad
                // while the view is moved, then resumes it.
                override fun onFullScreenModeChanged(isFullScreen: Boolean) {
                    analyticsManager.apply {
                        trackClick(
                            if (isFullScreen) VideoClickType.FULL_SCREEN else VideoClickType.COLLAPSE_SCREEN
                        )
                    }
                    this@PlayerFragment.isFullScreen = isFullScreen
                    adView?.pauseAd()
                    if (isFullScreen) enterFullScreen() else exitFullScreen()
                    adView?.resumeAd()
                }
            })
        }

        (requireView() as FrameLayout).addView(adView)
        // The ad view has just been added over the fragment's root, which the cast requires to be
        // a FrameLayout, and the ad URL is loaded into it.
        adView?.loadAd(viewModel.videoConfig.adUrl)
    }

    /**
     * Live video never shows a pre-roll.
     */
    private fun startPlaybackOrAds() {
        if (viewModel.video.isLive) {
            startPlayback()
        } else {
            startAds()
        }
    }

    /**
     * Starts from the generic message. For a decoder init failure it names the codec if one is
     * known. Failing that, it reports a decoder query error, a missing secure decoder for the mime
     * type, or a missing decoder for the mime type, in that order. The Pair's first value is
     * always 0.
     */
    private fun buildErrorMessage(error: PlaybackException): Pair<Int, String> {
        var errorString = getString(R.string.error_generic)
        if (error.cause is DecoderInitializationException) {
            val decoderInitializationException = error.cause as DecoderInitializationException
            errorString = decoderInitializationException.codecInfo?.let {
                getString(R.string.error_instantiating_decoder, it.name)
            } ?: if (decoderInitializationException.cause is DecoderQueryException) {
                getString(R.string.error_querying_decoders)
            } else if (decoderInitializationException.secureDecoderRequired) {
                getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType)
            } else {
                getString(R.string.error_no_decoder, decoderInitializationException.mimeType)
            }
        }
        return Pair.create(0, errorString)
    }

    override fun onResume() {
        super.onResume()
        // Resumes whichever of the ad or the content currently owns playback.
        resumePlayback()
    }

    private fun resumePlayback() {
        if (isContentMode) {
            playerView?.resume()
            // Plays if autoplay is on or if onPause stopped playback. The auto-pause flag is then
            // cleared, so a second resume does not force play.
            player?.playWhenReady = viewModel.isAutoPlay || viewModel.isAutoPause()
            viewModel.setAutoPause(false)
            playerView?.setPlayerVolume(getEffectiveVolume())
        } else {
            adView?.resumeAd()
            adView?.setAdVolume(getEffectiveVolume())
        }
    }

    /**
     * The SMIL reload is posted first and runs after the release below. The ad is cancelled only
     * while it owns playback. The flags are reset before a new player is built.
     */
    private fun restartPlayback() {
        postMetricsUpdate()
        releaseAll()
        if (adStarted && !isContentMode) {
            adView?.cancelAd(true)
        }
        resetFlags()
        ensurePlayer()
    }

    override fun onPlaybackStateChanged(state: Int) {
        super.onPlaybackStateChanged(state)
        when (state) {
            // Buffering hides the end card, which stops its timer, and pauses the player view.
            Player.STATE_BUFFERING -> {
                setEndCardVisible(false)
                pauseView()
            }
            Player.STATE_ENDED -> {
                videoEventListener?.onVideoEvent(VideoEvent.VIDEO_END)
                // A natural end reports VIDEO_END to the event listener and then notifies the
                // completion listener.
                videoCompletionListener?.onVideoComplete()
            }

        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        if (tracks === lastTracks) return

        // A toast is shown when video or audio tracks exist but none of that type is supported.
        // Passing true allows tracks that exceed the device's capabilities to count as supported.
        if (tracks.containsType(C.TRACK_TYPE_VIDEO) &&
            !tracks.isTypeSupported(C.TRACK_TYPE_VIDEO, true)
        ) {
            Toast.makeText(requireContext(), R.string.error_unsupported_video, Toast.LENGTH_LONG)
                .show()
        }

        if (tracks.containsType(C.TRACK_TYPE_AUDIO) &&
            !tracks.isTypeSupported(C.TRACK_TYPE_AUDIO, true)
        ) {
            Toast.makeText(requireContext(), R.string.error_unsupported_audio, Toast.LENGTH_LONG)
                .show()
        }

        lastTracks = tracks
    }

    override fun onPlayerError(error: PlaybackException) {
        cancelPendingPlaybackMessage()
        // Only a fall behind the live window is handled. The saved playback is reset, and because
        // the player still exists, ensurePlayer only runs startPlaybackOrAds again on the stored
        // SMIL.
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            viewModel.resetSavedPlayback()
            ensurePlayer()
        }
    }



    fun getEndVideoCard() = binding.endVideo

    private fun getEffectiveVolume(): Float {
        // For example, muted true gives 0f, and muted false with a shared volume of 0.5f gives
        // 0.5f.
        return if (muted) 0f else playerUtils.volume
    }

    fun getSmilUrl(): String {
        // Returns an empty string when no playable SMIL is held.
        return currentSmil?.sequence?.url ?: ""
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        playerView?.setPipMode(isInPictureInPictureMode)
        // muted stays set only when both the player and the ad report volume 0. With no ad view
        // the ad volume is null, which differs from 0f, so muted is cleared.
        if (player?.volume == 0f) {
            if (adView?.getAdVolume() != 0f) {
                muted = false
            }
        } else {
            muted = false
        }
        val now = System.currentTimeMillis()
        // Computed for every change, but it is only meaningful on exits after an entry recorded
        // pipStartTime.
        val durationSeconds = (now - pipStartTime) / 1000

        when (lifecycle.currentState) {
            // A change that arrives while the fragment is only CREATED, that is stopped, is
            // reported as PIP_X with the elapsed seconds.
            Lifecycle.State.CREATED -> {
                analyticsManager.trackEvent(VideoClickType.PIP_X, durationSeconds)
            }

            // While STARTED, entering pauses the view, stamps the start time and records the
            // click. Leaving reports PIP_OFF with the seconds spent in the window.
            Lifecycle.State.STARTED -> {
                if (isInPictureInPictureMode) {
                    pauseView()
                    pipStartTime = System.currentTimeMillis()
                    analyticsManager.trackClick(VideoClickType.PIP)
                } else {
                    analyticsManager.trackEvent(VideoClickType.PIP_OFF, durationSeconds)
                }
            }

            else -> Unit
        }
    }
}
