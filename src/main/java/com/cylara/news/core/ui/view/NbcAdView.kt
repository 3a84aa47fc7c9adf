/*
 * Wraps one AdManagerAdView in a container view, builds a targeted ad request for it and passes
 * load results to registered listeners. A caller either stores an AdConfig with setAdConfig and
 * then calls refreshAdIfReady, or calls loadAdWithObservation directly. Both paths go through
 * loadWithTargeting, which adds custom targeting and consent extras. It then either waits for a
 * Criteo bid, when the size matches a known Criteo unit, or loads at once. The adRequested flag
 * stops refreshAdIfReady from repeating a request until resetAdRequested clears it, and view-tree
 * lifecycle events pause, resume and destroy the inner ad view.
 */
package com.cylara.news.core.ui.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.criteo.publisher.Bid
import com.criteo.publisher.Criteo
import com.criteo.publisher.model.BannerAdUnit
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.DeviceUtils
import com.cylara.news.core.extensions.isTablet
import com.cylara.news.core.utils.CacheUtils
import com.cylara.news.core.utils.MarketUtils
import com.cylara.news.network.model.Forecast
import com.cylara.news.network.model.config.GeoConfig
import com.cylara.news.news.ui.model.AdConfig
import com.cylara.news.weather.forecast.RegionMapper
import com.cylara.news.weather.forecast.WeatherConditionMapper
import com.nbcuni.nbcots.nbcdfw.android.R
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint(BaseAdContainer::class)
class NbcAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Hilt_NbcAdView(context, attrs, defStyleAttr) {

    /**
     * Set when a request is sent; refreshAdIfReady does nothing while it is true, and only
     * resetAdRequested clears it.
     */
    private var adRequested = false
    /**
     * Becomes null in destroyAd, and from then on every method that reaches the ad through it does
     * nothing.
     */
    private var adView: AdManagerAdView? = null
    private var adConfig: AdConfig? = null
    /**
     * Keeps repeated attaches from adding the lifecycle observer twice; destroyAd clears it, so a
     * later attach registers again.
     */
    private var observingLifecycle = false

    @Inject
    lateinit var configUtils: ConfigUtils

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    /**
     * The same object is set as the inner view's AdListener, so listeners added through it hear
     * the result of every request this view makes.
     */
    private var adListener: AdLoadListener? = null

    /**
     * ON_DESTROY runs the full teardown, after which this instance can no longer show an ad
     * because adView stays null.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> resumeAd()
            Lifecycle.Event.ON_PAUSE -> pauseAd()
            Lifecycle.Event.ON_DESTROY -> destroyAd()
            else -> Unit
        }
    }

    /**
     * The ad view is created and attached here, before any config exists, so listeners can be
     * registered before the first load.
     */
    init {
        val view = AdManagerAdView(context).apply {
            val loadListener = AdLoadListener(this@NbcAdView)
            this@NbcAdView.adListener = loadListener
            setAdListener(loadListener)
        }
        adView = view
        addView(view)
    }

    /**
     * Returns this so calls can be chained; a listener that is already registered is not added a
     * second time.
     */
    fun addAdListener(viewListener: AdViewListener): NbcAdView {
        adListener?.addListener(viewListener)
        return this
    }

    fun removeAdListener(viewListener: AdViewListener) {
        adListener?.removeListener(viewListener)
    }

    /**
     * Undoes scaleAd: a measured width of 150 at scaleX 0.5 gives 300. It returns 0 once the ad
     * has been destroyed.
     */
    fun getOriginalAdWidth(): Float = (adView?.measuredWidth?.toFloat() ?: 0f) / (adView?.scaleX ?: 1f)

    /**
     * Sets the test device list on MobileAds globally, so it affects every ad request in the app,
     * not only this view's.
     */
    private fun applyRequestConfiguration() {
        MobileAds.setRequestConfiguration(
            RequestConfiguration
                .Builder()
                .setTestDeviceIds(testDeviceIds)
                .build()
        )
    }

    /**
     * Fluid wins over every other case; only tablets in landscape use the tablet dimensions, and
     * portrait tablets and phones get the default ones.
     */
    private fun resolveAdSize(ads: AdConfig): AdSize = when {
        ads.isFluid() -> AdSize.FLUID
        context.isTablet() && DeviceUtils.isLandscape(context) -> AdSize(ads.tabletAdWidth(), ads.tabletAdHeight())
        else -> AdSize(ads.adWidth(), ads.adHeight())
    }

    /**
     * With test ads on, a fixed test unit is returned and the prefix is ignored. Otherwise a slash
     * is added only when the path lacks one: prefix "/123" with path "news" or "/news" both give
     * "/123/news".
     */
    private fun resolveAdUnitId(prefix: String, ads: AdConfig): String {
        return if (preferenceStorage.isTestAdsEnabled()) {
            when (ads.isFluid()) {
                true -> "/6499/example/APIDemo/Fluid" // Test Fluid
                else -> "ca-app-pub-3940256099942544/6300978111" // Test Default
            }
        } else prefix + if (ads.adUnitPath().startsWith("/")) {
            ads.adUnitPath()
        } else {
            "/${ads.adUnitPath()}"
        }
    }

    /**
     * The saved location is preferred over the config; with neither present, the targeting value
     * is "0.0".
     */
    private fun getLatitude(geoConfig: GeoConfig?): String = (
            CacheUtils.getSavedLocation()?.latitude() ?: geoConfig?.latitude() ?: 0.0
            ).toString()


    private fun getLongitude(geoConfig: GeoConfig?): String = (
            CacheUtils.getSavedLocation()?.longitude() ?: geoConfig?.longitude() ?: 0.0
            ).toString()


    /**
     * Returns the first non-empty zip code, taking the saved location before the config, and
     * otherwise an empty string, so it never returns null.
     */
    private fun getZipCode(geoConfig: GeoConfig?): String? =
        when {
            !CacheUtils.getSavedLocation()?.zipCode().isNullOrEmpty() -> CacheUtils.getSavedLocation()?.zipCode()
            !geoConfig?.zipCode().isNullOrEmpty() -> geoConfig?.zipCode()
            else -> ""
        }

    /**
     * Codes 2 and 4 both map to "Rain"; any other unmapped code becomes "Clear", and a null key is
     * passed on as an empty string.
     */
    private fun getWeatherCondition(conditionKey: String?): String = when (
        WeatherConditionMapper.getConditionCode(context, conditionKey.orEmpty())
    ) {
        2, 4 -> "Rain"
        1 -> "Cloudy"
        3 -> "Snow"
        else -> "Clear"
    }

    /**
     * Registration happens here rather than in init because the view tree lifecycle owner can only
     * be found once the view is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Timber.d("onAttachedToWindow: - %s", toString())
        if (!observingLifecycle) {
            findViewTreeLifecycleOwner()?.lifecycle?.addObserver(lifecycleObserver)
            observingLifecycle = true
        }
    }

    override fun onDetachedFromWindow() {
        Timber.d("onDetachedFromWindow: - %s", toString())
        super.onDetachedFromWindow()
    }

    /**
     * Ads must be enabled, no request may be pending and setAdConfig must have run first; if any
     * of these is missing, the call does nothing.
     */
    fun refreshAdIfReady() {
        val adConfig = adConfig
        if (configUtils.isAdsEnabled() && !adRequested && adConfig != null) {
            if (preferenceStorage.isTestAdsEnabled()) {
                applyRequestConfiguration()
            }
            // Marked before the bid wait, so a second call meanwhile sends no second request.
            adRequested = true
            loadWithTargeting(adConfig, AdManagerAdRequest.Builder())
        }
    }

    /**
     * Sets adRequested again so loads from loadAdWithObservation also block refreshAdIfReady. The
     * ad unit id is set only the first time because the ad view accepts it once, so later calls
     * keep the first id.
     */
    private fun loadAd(adUnitId: String, builder: AdManagerAdRequest.Builder, vararg sizes: AdSize) {
        adView?.let { view ->
            adRequested = true
            val adRequest = builder.build()
            if (view.adUnitId == null) {
                view.adUnitId = adUnitId
            }
            view.setAdSizes(*sizes)
            Timber.d("Ad Request - %s", adRequest.customTargeting.toString())
            view.loadAd(adRequest)
        }
    }

    /**
     * Loads at once with the given config and adds daypart and condition targeting first; the
     * stored adConfig and the adRequested check are not used on this path.
     */
    fun loadAdWithObservation(ads: AdConfig, observation: Forecast) {
        val daypart = if (DeviceUtils.isDarkMode(context)) "night" else "day"
        val builder = AdManagerAdRequest.Builder()
            .addCustomTargeting("daypart", daypart)
            .addCustomTargeting("condition", getWeatherCondition(observation.iconCode()))
        // The content URL is the base_url string resource followed by contentPath.
        builder.setContentUrl(context.getString(R.string.base_url) + contentPath)
        loadWithTargeting(ads, builder)
    }

    /**
     * Only stores the config, and nothing loads until refreshAdIfReady is called. A fluid ad makes
     * the inner view fill the container width.
     */
    fun setAdConfig(ads: AdConfig) {
        adConfig = ads
        if (ads.isFluid()) {
            adView?.layoutParams?.width = LayoutParams.MATCH_PARENT
            adView?.requestLayout()
        }
    }

    /**
     * The observer is removed first so no later lifecycle event reaches the destroyed view; the
     * container is then emptied and adView is dropped.
     */
    fun destroyAd() {
        Timber.d("onDestroy:")
        observingLifecycle = false
        findViewTreeLifecycleOwner()?.lifecycle?.removeObserver(lifecycleObserver)
        adView?.destroy()
        removeAllViews()
        adView = null
    }

    private fun pauseAd() {
        Timber.d("onPause:")
        adView?.pause()
    }

    private fun resumeAd() {
        Timber.d("onResume:")
        adView?.resume()
    }

    /**
     * Lets the next refreshAdIfReady send a new request.
     */
    fun resetAdRequested() {
        adRequested = false
    }

    /**
     * Dividing by the current scale first recovers the unscaled size, so scales do not compound: a
     * measured 300x250 at scale 1 scaled to 0.5 gets a 150x125 layout, and scaling that to 2
     * afterwards gives 600x500.
     */
    fun scaleAd(scale: Float) {
        adView?.apply {
            val width = measuredWidth / scaleX
            val height = measuredHeight / scaleY
            scaleY = scale
            scaleX = scale
            layoutParams.width = (width * scale).toInt()
            layoutParams.height = (height * scale).toInt()
        }
    }

    private fun loadWithTargeting(ads: AdConfig, builder: AdManagerAdRequest.Builder) {
        val nbcConfig = configUtils.stationConfig()
        val geoConfig = configUtils.marketConfig()
        val mapConfig = configUtils.locationConfig()
        val slug = geoConfig?.adUnitPrefix().orEmpty()
        val adUnitId = resolveAdUnitId(slug, ads)
        val adSize = resolveAdSize(ads)
        // The consent status for the "SPD_BG" group decides the privacy extras sent with the
        // request.
        val consentStatus = OTPublishersHeadlessSDK(context)
            .getConsentStatusForGroupId("SPD_BG")


        // Status 0 turns restricted data processing on and picks the matching privacy string; any
        // other status sends rdp 0.
        val restrictDataProcessing = if (consentStatus == 0) 1 else 0
        val usPrivacyString = if (consentStatus == 0) "1YYN" else "1YNN"

        val extras = Bundle().apply {
            putInt("rdp", restrictDataProcessing)
            putString("IABUSPrivacy_String", usPrivacyString)
        }

        Timber.d("Loading Ad - Ad Unit Id = %s, Ad Size = %s", adUnitId, adSize)
        builder.apply {
            addCustomTargeting("call", nbcConfig?.callLetters().orEmpty().lowercase())
            addCustomTargeting("stationtype", nbcConfig?.stationType()!!)
            addCustomTargeting("station", "ots")
            addCustomTargeting("region", RegionMapper.map(geoConfig?.region()?.lowercase()))
            addCustomTargeting("platform", "mobile-apps")
            // Latitude, longitude and zip code come from the location config, but the saved
            // location is preferred when one exists.
            addCustomTargeting("lat", getLatitude(mapConfig))
            addCustomTargeting("long", getLongitude(mapConfig))
            addCustomTargeting("sponsor", ads.sponsor())
            addCustomTargeting("source", configUtils.adSource())
            addCustomTargeting("sect", ads.section().lowercase())
            addCustomTargeting("sub", ads.subSection().lowercase())
            addCustomTargeting("excl_cat", ads.excludedCategories().lowercase())
            // The same zip code is sent under two keys, and it is an empty string when none is
            // known.
            addCustomTargeting("zipcode", getZipCode(mapConfig)!!)
            addCustomTargeting("zc", getZipCode(mapConfig)!!)
            addCustomTargeting("iu", adUnitId)
            addCustomTargeting("cont", ads.content())
            addCustomTargeting("tags", ads.tags())

            // The rdp and privacy extras go to the AdMob adapter as network extras.
            addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        // Only exact 320x50, 300x250 and 728x90 sizes get a Criteo bid; fluid and other sizes skip
        // bidding and load directly.
        val criteoUnit = CriteoAdUnit.fromAdSize(adSize)
        if (criteoUnit != CriteoAdUnit.UNKNOWN) {
            val criteoAdUnit = BannerAdUnit(criteoUnit.type, criteoUnit.size)
            // The ad request is sent from the bid callback with only the single resolved size and
            // no fallback sizes.
            Criteo.getInstance().loadBid(criteoAdUnit) { bid -> onBidResponse(builder, this, adUnitId, adSize, bid) }
        } else {
            // A fluid request also offers 300x250 and 320x50, so the server can fill the slot with
            // a fixed size.
            val sizes = arrayListOf(adSize).also { sizes ->
                if (adSize.isFluid) {
                    sizes.add(AdSize.MEDIUM_RECTANGLE)
                    sizes.add(AdSize.BANNER)
                }
            }.toTypedArray()
            loadAd(adUnitId, builder, *sizes)
        }
    }

    private fun onBidResponse(
        builder: AdManagerAdRequest.Builder,
        nbcAdView: NbcAdView,
        adUnitId: String,
        adSize: AdSize,
        bid: Bid?
    ) {
        Timber.d("BidResponseListener - onResponse - %s", bid.toString())
        // A null bid still loads the ad, just without bid data added to the request.
        bid?.let { Criteo.getInstance().enrichAdObjectWithBid(builder, it) }
        nbcAdView.loadAd(adUnitId, builder, adSize)
    }

    enum class CriteoAdUnit(
        val size: com.criteo.publisher.model.AdSize,
        val type: String
    ) {
        BANNER(
            com.criteo.publisher.model.AdSize(320, 50), "banner_android"
        ),
        MREC(
            com.criteo.publisher.model.AdSize(300, 250), "mrec_android"
        ),
        LEADER_BOARD(
            com.criteo.publisher.model.AdSize(728, 90), "leaderboard_android"
        ),
        UNKNOWN(
            com.criteo.publisher.model.AdSize(-1, -1), "unknown"
        );

        companion object {
            /**
             * Matches by exact width and height; UNKNOWN is both a member of the list and the
             * fallback when nothing matches.
             */
            fun fromAdSize(size: AdSize): CriteoAdUnit {
                values().forEach {
                    if (size.width == it.size.width && size.height == it.size.height) {
                        return it
                    }
                }
                return UNKNOWN
            }
        }
    }

    /**
     * Passes the ad view's load and failure callbacks on to every registered AdViewListener,
     * handing each one the wrapping NbcAdView; the other callbacks are only logged.
     */
    private class AdLoadListener(private val adView: NbcAdView) : AdListener() {

        private val listeners: ArrayList<AdViewListener> = arrayListOf()

        fun addListener(adListener: AdViewListener) {
            if (!listeners.contains(adListener)) {
                listeners.add(adListener)
            }
        }

        fun removeListener(adListener: AdViewListener) {
            listeners.remove(adListener)
        }

        override fun onAdClicked() {
            Timber.i("Ad Clicked")
        }

        override fun onAdClosed() {
            Timber.i("Ad Closed")
        }

        /**
         * The error is only logged here, and listeners receive the view without the error details.
         */
        override fun onAdFailedToLoad(error: LoadAdError) {
            Timber.d("Ad Failed to Load : %s, %s", error.toString(), getErrorMessage(error.code))
            listeners.forEach {
                it.onAdFailedToLoad(adView)
            }
        }

        override fun onAdImpression() {
            Timber.i("Ad Impression")
        }

        override fun onAdLoaded() {
            Timber.i("Ad Loaded")
            listeners.forEach {
                it.onAdLoaded(adView)
            }
        }

        override fun onAdOpened() {
            Timber.i("Ad Opened")
        }

        /**
         * Maps load error codes to log text; any code not listed gets a generic message that
         * includes the number.
         */
        private fun getErrorMessage(code: Int) = when (code) {
            0 -> "Something happened internally; for instance, an invalid response was received from the ad server."
            1 -> "The ad request was invalid; for instance, the ad unit ID was incorrect."
            2 -> "The ad request was unsuccessful due to network connectivity."
            3 -> "The ad request was successful, but no ad was returned due to lack of ad inventory."
            8 -> "The ad request was not made due to a missing app ID."
            9 -> "The mediation adapter did not fill the ad request"
            else -> "ERROR_CODE_UNKNOWN ($code) - Unknown error."
        }
    }

    /**
     * Implemented by callers that need to react, for example by showing or hiding the container,
     * once a request finishes.
     */
    interface AdViewListener {
        fun onAdLoaded(nbcAdView: NbcAdView)
        fun onAdFailedToLoad(nbcAdView: NbcAdView)
    }

    companion object {
        /**
         * Used only when test ads are enabled in preferences, through applyRequestConfiguration.
         */
        private val testDeviceIds by lazy {
            arrayListOf(
                "1E806DFEEC8983FC44CFB9BCCD258544",
                "76523FC35F1A9C80A5722812ABB6C23A",
                "B99A1B63D80EABC585DF8426242193D5",
                "3F15E0E4F8569362EE08A6A570AE3EE5",
                "06D98E0702125A2132F441503782086E"
            )
        }

        /**
         * Evaluated once when the companion object is first used, and appended to base_url to
         * build the request's content URL.
         */
        val contentPath = if (MarketUtils.isTestBuild()) "/el-tiempo" else "/weather"
    }
}
