/*
 * Holds the player screen's state for one VideoItem and turns that item into something ExoPlayer
 * can play. updateVideo builds a VideoConfig carrying ad request parameters. loadSmilContent then
 * resolves a SMIL document and posts it to smilContent: the document is either downloaded, or
 * assembled from an HLS URL whose ad query parameters are rewritten with device, consent and
 * advertising-id values. createMediaSource turns that document into an HLS source merged with
 * sidecar subtitle sources. Auto-play, item index, position, auto-pause and track selection live
 * in the SavedStateHandle so they survive recreation; the saveStateFrom methods write them and a
 * change of video clears them.
 */
package com.cylara.news.videoplayer.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.accessibility.CaptioningManager
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.SingleSampleMediaSource
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.utils.MarketUtils
import com.cylara.news.network.model.VideoItem
import com.cylara.news.videoplayer.VideoConfig
import com.cylara.news.videoplayer.ads.AdRequestParams
import com.cylara.news.videoplayer.ads.AdsConfig
import com.cylara.news.videoplayer.ads.AdvertisingInfo
import com.cylara.news.videoplayer.ads.FwConfigProvider
import com.cylara.news.videoplayer.smil.SmilDocument
import com.cylara.news.videoplayer.smil.SmilMedia
import com.cylara.news.videoplayer.smil.SubtitleTrack
import com.cylara.news.videoplayer.smil.downloader.SmilDownloader
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import java.net.URI
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Hilt supplies the Application used as context, the config and preference sources, and the
 * SavedStateHandle that backs every saved playback property below.
 */
@UnstableApi
@HiltViewModel
class PlayerFragmentViewModel @Inject constructor(
    private val context: Application,
    private val configUtils: ConfigUtils,
    private val preferenceStorage: PreferenceStorage,
    private val savedState: SavedStateHandle,
) : ViewModel() {

    /**
     * Set only by updateVideo. Reading videoConfig before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var video: VideoItem
        private set
    lateinit var videoConfig: VideoConfig
        private set

    /**
     * Written only through postValue, so the downloader callback and the IO coroutine can both
     * publish to it; it reads null until the first post.
     */
    val smilContent: MutableLiveData<SmilDocument?> = MutableLiveData()

    /**
     * When set, the saved auto-play state is forced on.
     */
    private var playRequested = false

    fun setPlayRequested(value: Boolean) {
        playRequested = value
    }

    fun isPlayRequested(): Boolean = playRequested

    var playbackPosition: Long? = null

    /**
     * Rebuilds state only on the first call or when the id changes. An item with the same id keeps
     * the old item, its VideoConfig and the saved position. Two items whose ids are both null
     * count as the same.
     */
    fun updateVideo(newItem: VideoItem) {
        if (!::video.isInitialized || newItem.id != video.id) {
            clearAll()
            video = newItem
            videoConfig = buildVideoConfig(video)
        }
    }

    /**
     * Forgets saved track choices and playback position, so a newly selected video starts from
     * defaults.
     */
    fun clearAll() {
        setTrackSelectionParameters(null)
        resetSavedPlayback()
    }

    /**
     * A pending play request overrides the player's own playWhenReady. A negative content position
     * is stored as 0.
     */
    fun saveStateFromPlayer(player: ExoPlayer?) {
        if (player == null) return
        isAutoPlay = if (playRequested) true else player.playWhenReady
        startItemIndex = player.currentMediaItemIndex
        startPosition = player.contentPosition.coerceAtLeast(0L)
    }

    fun saveTrackSelectionFromPlayer(player: ExoPlayer?) {
        if (player == null) return
        setTrackSelectionParameters(player.trackSelectionParameters)
    }

    /**
     * With nothing saved this reads true, so a fresh player starts playing on its own.
     */
    var isAutoPlay: Boolean
        get() = savedState[KEY_AUTO_PLAY] ?: true
        set(value) {
            savedState[KEY_AUTO_PLAY] = value
        }

    var startItemIndex: Int
        get() = savedState[KEY_ITEM_INDEX] ?: C.INDEX_UNSET
        set(value) {
            savedState[KEY_ITEM_INDEX] = value
        }

    /**
     * Reads 0 when nothing was saved, but resetSavedPlayback stores C.TIME_UNSET, so callers can
     * see either value when there is no position.
     */
    var startPosition: Long
        get() = savedState[KEY_POSITION] ?: 0L
        set(value) {
            savedState[KEY_POSITION] = value
        }

    /**
     * A saved Bundle wins whenever it can be parsed. Otherwise fresh parameters are built from the
     * device captioning settings and nothing is saved.
     */
    fun getTrackSelectionParameters(): TrackSelectionParameters {
        savedState.get<Bundle>(KEY_TRACK_SELECTION_PARAMETERS)?.let {
            TrackSelectionParameters.fromBundle(it)?.let { param -> return param }
        }
        // Without saved parameters, take the preferred text language from the captioning
        // settings and disable text tracks unless captions are enabled in accessibility settings.
        return with(TrackSelectionParameters.Builder(context)) {
            setPreferredTextLanguageAndRoleFlagsToCaptioningManagerSettings(context)
            setSelectUndeterminedTextLanguage(true)
            // A missing CaptioningManager disables text, because null != false is true. With the
            // manager present and captions on, !isEnabled is false and false != false is false, so
            // text stays enabled.
            setTrackTypeDisabled(
                C.TRACK_TYPE_TEXT,
                ContextCompat
                    .getSystemService(context, CaptioningManager::class.java)?.let {
                        !it.isEnabled
                    } != false,
            )
            build()
        }
    }

    /**
     * Passing null removes the saved Bundle, which sends getTrackSelectionParameters back to the
     * captioning settings.
     */
    fun setTrackSelectionParameters(param: TrackSelectionParameters?) {
        savedState[KEY_TRACK_SELECTION_PARAMETERS] = param?.toBundle()
    }

    fun isAutoPause(): Boolean = savedState[KEY_AUTOPAUSE] ?: false

    fun setAutoPause(value: Boolean) {
        savedState[KEY_AUTOPAUSE] = value
    }

    /**
     * Turns auto-pause off, stores C.INDEX_UNSET as the index and C.TIME_UNSET as the position.
     */
    fun resetSavedPlayback() {
        setAutoPause(false)
        startItemIndex = C.INDEX_UNSET
        startPosition = C.TIME_UNSET
    }

    /**
     * Chunkless preparation is allowed only when the document lists at least one subtitle. With a
     * null document or an empty subtitle list it stays off.
     */
    fun createMediaSource(context: Context, smil: SmilDocument?): MediaSource {
        val mediaItem = buildMediaItem(smil)

        val userAgent = Util.getUserAgent(context, "newsapp/video")
        val httpDataSourceFactory = DefaultHttpDataSource.Factory().apply {
            setUserAgent(userAgent)
        }

        // Create the HLS media source
        val mediaSource = HlsMediaSource.Factory(httpDataSourceFactory)
            .setAllowChunklessPreparation(!smil?.subtitles.isNullOrEmpty())
            .createMediaSource(mediaItem)

        // Subtitle media sources for sidecar subtitles
        val subtitleConfigurations = mediaItem.localConfiguration?.subtitleConfigurations ?: emptyList()
        // Each sidecar subtitle becomes its own single-sample source merged with the HLS source,
        // so two subtitles give a merge of three children.
        return if (subtitleConfigurations.isNotEmpty()) {
            val mediaSources = mutableListOf<MediaSource>()

            mediaSources.add(mediaSource)

            // Subtitle source using a DefaultDataSource (not the HLS one)
            val subtitleMediaSourceFactory = SingleSampleMediaSource.Factory(
                DefaultDataSource.Factory(context),
            )

            subtitleConfigurations.forEach {
                mediaSources.add(
                    subtitleMediaSourceFactory.createMediaSource(it, C.TIME_UNSET),
                )
            }

            MergingMediaSource(*mediaSources.toTypedArray())
        } else {
            mediaSource
        }
    }

    /**
     * Plays the document's sequence URL, not its media URL; loadSmilContent points both at the
     * same object for HLS-only items.
     */
    private fun buildMediaItem(smil: SmilDocument?): MediaItem {
        val m3u8Url = smil?.sequence?.url
        return MediaItem.Builder()
            .setUri(Uri.parse(m3u8Url))
            .setSubtitleConfigurations(buildSubtitleConfigurations(smil?.subtitles))
            .build()
    }
    /**
     * Ids are numbered from 1 in list order, e.g. newsapp_sidecar/1, newsapp_sidecar/2. A subtitle
     * with a null url throws NullPointerException. Every WebVTT track gets the default selection
     * flag, so more than one track can carry it.
     */
    private fun buildSubtitleConfigurations(subtitles: ArrayList<SubtitleTrack>?): ArrayList<MediaItem.SubtitleConfiguration> {
        val mediaSubtitleTracks = ArrayList<MediaItem.SubtitleConfiguration>()

        if (subtitles != null) {
            subtitles.forEachIndexed { index, subtitle ->
                val track = MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle.url!!))
                    .setMimeType(subtitle.mimeType)
                    .setLanguage(subtitle.language)
                    .setId(SUBTITLE_PRE_ID + (index + 1))
                if (subtitle.mimeType == MimeTypes.TEXT_VTT) {
                    track.setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                }
                mediaSubtitleTracks.add(track.build())
            }
        }

        return mediaSubtitleTracks
    }

    /**
     * The dev-environment preference picks the DEV config; every other case uses PROD.
     */
    private fun createAdsConfig(): AdsConfig {
        val fwEnvironment = if (preferenceStorage.isDevEnvironment()) {
            FwConfigProvider.FwEnvironment.DEV
        } else {
            FwConfigProvider.FwEnvironment.PROD
        }
        return FwConfigProvider.getConfig(fwEnvironment, preferenceStorage)
    }

    /**
     * Fetches advertising information from the device,
     * falling back to an unavailable value when that fails
     */
    private suspend fun fetchAdvertisingInfo(context: Context): AdvertisingInfo {
        // The advertising id lookup must not run on the main thread, so it runs on the IO
        // dispatcher. The failure is logged before the fallback is returned.
        return withContext(Dispatchers.IO) {
            try {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                AdvertisingInfo.fromAdvertisingIdInfo(advertisingIdInfo)
            } catch (e: Exception) {
                Timber.e(e, "Failed to get advertising Information")
                AdvertisingInfo.unavailable()
            }
        }
    }

    /**
     * Tablets get _androidtab and everything else _androidhh. buildVideoConfig appends this to the
     * platform id.
     */
    private fun getMarketSuffix(): String {
        return if (MarketUtils.isTablet()) "_androidtab" else "_androidhh"
    }

    /**
     * Keys are query parameter names in the HLS URL. replaceQueryParams swaps in these values for
     * keys present in the URL and ignores the rest. Suspends while the advertising info is
     * fetched.
     */
    private suspend fun getReplacementsMap(
        width: Int,
        height: Int,
        appVersion: String,
        pageUrl: String?
    ): Map<String, String> {
        val appBundleName = context.packageName
        val appStoreUrl = "https://play.google.com/store/apps/details?id=$appBundleName"
        // Consent is read again on each call. A status of 0 selects the first of the two fixed
        // strings; any other status selects the second.
        val consent = if(OTPublishersHeadlessSDK(context).getConsentStatusForGroupId("SPD_BG") == 0) "1YYN" else "1YNN"
        val deviceType = if(MarketUtils.isTablet()) "5-tablet" else "4-phone"
        // Get advertising info
        val advertisingInfo = fetchAdvertisingInfo(context)

        // The store URL and page URL are double-encoded, and a null page URL becomes an encoded
        // empty string.
        return mapOf(
            "ads.appName" to configUtils.getAppName(),
            "ads.appVersion" to appVersion,
            "ads.xumo_ifaType" to "aaid",
            "ads.xumo_ifa" to advertisingInfo.advertisingId,
            "ads._fw_app_bundle" to appBundleName,
            "ads._fw_app_store_url" to doubleEncode(appStoreUrl),
            "ads._fw_devicetype" to deviceType,
            "ads._fw_deviceMake" to Build.MANUFACTURER,
            "ads._fw_device_model" to Build.MODEL,
            "ads._fw_is_lat" to if (advertisingInfo.isLimitAdTracking) "1" else "0",
            "ads._fw_player_width" to width.toString(),
            "ads._fw_player_height" to height.toString(),
            "ads._fw_site_page" to doubleEncode(pageUrl ?: ""),
            "ads._fw_us_privacy" to consent,
        )
    }

    /**
     * Encodes twice, so the first pass's percent signs are themselves escaped: ":" becomes "%3A",
     * then "%253A".
     */
    private fun doubleEncode(url: String): String {
        val encodedOnce = URLEncoder.encode(url, "UTF-8")
        return URLEncoder.encode(encodedOnce, "UTF-8")
    }

    private fun String.isHttpUrl(): Boolean = URLUtil.isHttpUrl(this) || URLUtil.isHttpsUrl(this)

    /**
     * Missing text fields become empty strings. A null platformId on a phone gives just
     * "_androidhh". The fourth ad argument negates autoPlay, so it is false when autoPlay is null.
     * Ad durations fall back to 5.0 and 15.0 seconds when config values are missing.
     */
    private fun buildVideoConfig(video: VideoItem): VideoConfig {
        val adRequestParams = AdRequestParams(
            (video.platformId ?: "") + getMarketSuffix(),
            video.id ?: "",
            video.duration,
            !(video.autoPlay ?: true),
            configUtils.getVideoAdConfig()?.networkId?.toString().orEmpty(),
            configUtils.getAppName(),
            context.packageName,
            video.contentSource ?: "",
            configUtils.getConfigValues()?.minAdDuration?.toDouble() ?: 5.0,
            configUtils.getConfigValues()?.maxAdDuration?.toDouble() ?: 15.0,
            createAdsConfig(),
        )
        // Same consent group as getReplacementsMap, compared against 0, but read once here when
        // the config is built.
        val ccpaConsentStatus = OTPublishersHeadlessSDK(context).getConsentStatusForGroupId("SPD_BG")
        return VideoConfig(
            seasonNumber = video.seasonNumber,
            series = video.seriesName,
            title = video.title ?: "",
            thumbnailUrl = video.image?.url ?: "",
            isLive = video.isLive == true,
            videoCategory = video.genre ?: "",
            description = video.shortDescription ?: "",
            isTablet = MarketUtils.isTablet(),
            adRequestParams = adRequestParams,
            isCcpaConsented = ccpaConsentStatus == 0,
            league = video.category ?: "",
            videoPlayList = video.sourceId,
            shareUrl = video.url ?: "",
        )
    }

    /**
     * A non-empty http(s) SMIL URL takes priority and is downloaded. Otherwise an http(s) m3u8Url
     * is rewritten and wrapped in a new document. Otherwise nothing is posted and only the ids are
     * logged. Uses the videoConfig argument, not the property.
     */
    fun loadSmilContent(
        videoConfig: VideoConfig,
        playerWidth: Int,
        playerHeight: Int,
        appVersionName: String,
        pageUrl: String?
    ) {
        val smilUrl = videoConfig.smilUrl
        when {
            smilUrl.isNotEmpty() && smilUrl.isHttpUrl() -> {
                val downloader = SmilDownloader()
                downloader.download(smilUrl) { smilDocument ->
                    smilContent.postValue(smilDocument)
                }
            }
            videoConfig.m3u8Url != null && videoConfig.m3u8Url.isHttpUrl() -> {
                // getReplacementsMap suspends for the advertising id, so the rewrite runs in a
                // coroutine and posts from that background thread.
                CoroutineScope(Dispatchers.IO).launch {
                    val originalUrl = videoConfig.m3u8Url

                    val mappings = getReplacementsMap(
                        width = playerWidth,
                        height = playerHeight,
                        appVersion = appVersionName,
                        pageUrl = pageUrl
                    )
                    val replacedUrl = replaceQueryParams(originalUrl, mappings)
                    val smilDocument = SmilDocument()
                    val smilMedia = SmilMedia()
                    smilMedia.url = replacedUrl
                    smilDocument.media = smilMedia
                    // The player plays the document's sequence, so the rewritten playlist is its sequence too.
                    smilDocument.sequence = smilMedia

                    Timber.d("Original Url - $originalUrl, Replaced Url = ${smilDocument.sequence?.url ?: ""}")
                    smilContent.postValue(smilDocument)
                }
            }
            else -> {
                Timber.d("Network Object Id - ${videoConfig.networkObjectId}, " +
                        "Smil Url - $smilUrl, " +
                        "M3U8 Url - ${videoConfig.m3u8Url}")
            }
        }
    }

    /**
     * Trace: "ads.csid=news_PLATFORM&ads.appVersion=x&foo" becomes
     * "ads.csid=news_mobileandroid&ads.appVersion=<mapped version>&foo=". A null URL yields null,
     * and a URL without a query comes back unchanged.
     */
    private fun replaceQueryParams(url: String?, mappings: Map<String, String>): String? {
        if (url == null) return null
        val uri = URI(url)
        val query = uri.query ?: return url
        val newQueryParams = StringBuilder()

        // Each &-separated pair is split at "="; a parameter with no "=" is written back as "key="
        // with an empty value.
        query.split("&").forEach { param ->
            val keyValue = param.split("=")
            val key = keyValue[0]
            val value = keyValue.getOrElse(1) { "" }

            // ads.csid keeps its own value with PLATFORM replaced. Keys absent from mappings keep
            // their original value.
            val newValue = when (key) {
                "ads.csid" -> value.replace("PLATFORM", "mobileandroid")
                else -> mappings[key] ?: value
            }

            newQueryParams.append("$key=$newValue&")
        }
        // Drops the trailing & left by the loop.
        if (newQueryParams.isNotEmpty()) {
            newQueryParams.deleteCharAt(newQueryParams.length - 1)
        }

        // Scheme, authority, path and fragment are reused and only the query is replaced.
        return URI(uri.scheme, uri.authority, uri.path, newQueryParams.toString(), uri.fragment)
            .toString()
    }

    /**
     * Keys into the SavedStateHandle; renaming one loses state saved under the old name.
     * SUBTITLE_PRE_ID prefixes sidecar subtitle ids.
     */
    companion object {
        private const val KEY_TRACK_SELECTION_PARAMETERS = "track-selection"
        private const val KEY_AUTOPAUSE = "auto-pause"
        private const val KEY_AUTO_PLAY = "auto-play"
        private const val KEY_POSITION = "start-posi"
        private const val KEY_ITEM_INDEX = "start-item-idx"
        private const val SUBTITLE_PRE_ID = "newsapp_sidecar/"
    }
}
