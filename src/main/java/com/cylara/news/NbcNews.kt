/*
 * Boots the process-wide services when the app starts, and answers market questions for the whole
 * app. The init block registers this instance with MarketUtils, so the static MarketUtils calls in
 * attachBaseContext and later return the fixed answers below. Hilt injects the fields during
 * super.onCreate. The rest of onCreate then starts the synchronous pieces on the main thread:
 * lifecycle observer, Firebase, Fresco, logging, notification channel, device id and analytics
 * kits. Ads, database, push tags, Taboola and location updates go to a background coroutine, while
 * Criteo starts on the main thread. A long-running collector turns bookmark sync on or off from
 * login state, and the last steps prune stale preference keys and feature flags.
 */
package com.cylara.news

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.edit
import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoInitException
import com.criteo.publisher.model.BannerAdUnit
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.cylara.news.analytics.AnalyticsDispatcher
import com.cylara.news.analytics.LoggableKit
import com.cylara.news.analytics.parsely.ParselyAnalyticsKit
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.auth.AuthRepository
import com.cylara.news.core.timber.CrashReportingTree
import com.cylara.news.core.ui.view.NbcAdView.CriteoAdUnit
import com.cylara.news.core.utils.LocationHelper
import com.cylara.news.core.utils.MarketUtils
import com.cylara.news.data.room.NbcRoomDatabase
import com.cylara.news.network.sync.SyncManager
import com.cylara.news.news.ProcessLifeCycleObserver
import com.cylara.news.news.notifications.PushNotificationTagsManager
import com.cylara.news.utils.LocaleManager
import com.cylara.news.utils.LocationUpdateUtils
import com.cylara.news.weather.OngoingNotification
import com.nbcuni.nbcots.nbcdfw.android.R
import com.taboola.android.TBLPublisherInfo
import com.taboola.android.Taboola
import dagger.hilt.android.HiltAndroidApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.UUID
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class NbcNews : Hilt_NbcNews(), OnInitializationCompleteListener,
    Configuration.Provider, MarketUtils {
    init {
        // Runs during construction, before attachBaseContext and onCreate. Static MarketUtils
        // queries are first made in attachBaseContext, so they already resolve to this instance.
        MarketUtils.initialize(this)
    }

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    @Inject
    lateinit var pushNotificationTagsManager: PushNotificationTagsManager

    @Inject
    lateinit var processLifeCycleObserver: ProcessLifeCycleObserver

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    @Inject
    lateinit var locationUpdateUtils: LocationUpdateUtils

    @Inject
    lateinit var analyticsDispatcher: AnalyticsDispatcher

    @Inject
    lateinit var ongoingNotification: OngoingNotification

    @Inject
    lateinit var authRepository: AuthRepository

    @Inject
    lateinit var bookmarkSyncManager: SyncManager

    @Inject
    lateinit var locationHelper: LocationHelper

    /**
     * Lives as long as the process. Coroutines launched here from onCreate run on
     * Dispatchers.Default, except the login collector, which switches to IO.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Lazy, so workerFactory is read only when WorkManager first asks for its configuration, after
     * Hilt has injected it in onCreate. Building this eagerly during construction would read the
     * lateinit too early and throw.
     */
    override val workManagerConfiguration: Configuration by lazy {
        Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .setMinimumLoggingLevel(android.util.Log.INFO)
            .build()
    }

    override fun isTestMarket(): Boolean {
        return false
    }

    override fun isCanadaMarket(): Boolean {
        return false
    }

    override fun isUsMarket(): Boolean {
        return true
    }

    override fun isHybridMarket(): Boolean {
        return false
    }

    /**
     * The boolean comes from a resource, so the answer follows the device's resource qualifiers
     * rather than being fixed in code.
     */
    override fun isTablet(): Boolean {
        return resources.getBoolean(R.bool.isATablet)
    }

    override fun getLocale(): String {
        return "en-US"
    }

    override fun getMarketName(): String {
        return "nbcdfw"
    }

    override fun getAppVersion(): String {
        return "8.4"
    }

    override fun getVersionName(): String = getAppVersion()

    override fun isTestBuild(): Boolean = isTestMarket()

    override fun isPremium(): Boolean = false

    override fun isBetaBuild(): Boolean = false

    /**
     * The infix and binds tighter than !=, so the flags are masked first. The result is true only
     * when the installed app is marked debuggable.
     */
    override fun isDebug(): Boolean = applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0

    override fun getFlavor(): String = getMarketName()

    /**
     * Keeps the part before the first dash, so "en-US" gives "en".
     */
    override fun getLanguage(): String = getLocale().substringBefore('-')

    override fun onCreate() {
        super.onCreate()
        val criteoPublisherId = "YOUR_CRITEO_PUBLISHER_ID"

        // Observe the process lifecycle
        ProcessLifecycleOwner.get().lifecycle.addObserver(processLifeCycleObserver)

        // Firebase is started here as well as by its init provider, which a host may not run; a second call keeps
        // the first app.
        FirebaseApp.initializeApp(this)
        // Fresco draws the app's ThumbnailViews; it is started before any of them is inflated. Its byte pools are Java
        // buffers, so fetching an image needs no native library.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).apply { memoryChunkType = MemoryChunkType.BUFFER_MEMORY }.build())
        // Timber calls made from this point on reach this tree; nothing earlier in onCreate logs
        // through Timber.
        Timber.plant(CrashReportingTree())

        val notificationManagerCompat = NotificationManagerCompat.from(
            this
        )
        val channelName = getString(R.string.app_name) + " Notification"
        val channelDesc = getString(R.string.push_notification)
        // The package name serves as the channel id, so every launch targets the same channel.
        // Creating an existing channel again does not reset settings the user has changed, but the
        // name and description follow the current strings.
        val channel = NotificationChannel(
            packageName,
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.enableVibration(true)
        channel.description = channelDesc
        channel.setShowBadge(true)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

        notificationManagerCompat.createNotificationChannel(channel)

        ongoingNotification.start(this@NbcNews) //starting notification

        // A random id is generated only when none is stored, so the id stays the same across
        // launches once written.
        if (null == preferenceStorage.getDeviceId()) {
            preferenceStorage.setDeviceId(UUID.randomUUID().toString())
        }

        Timber.d("Unique Device Id - %s", preferenceStorage.getDeviceId())

        // Kits are appended, so the dispatcher gets one ParselyAnalyticsKit and one LoggableKit
        // per process start.
        analyticsDispatcher.kits.add(ParselyAnalyticsKit(this))
        analyticsDispatcher.kits.add(LoggableKit())

        // init SDK components

        scope.launch {
            // A single try covers every step in order. If any step throws, for example the
            // database initialization, the later steps (push tag scheduling, Taboola and location
            // updates) are skipped and only the error is logged.
            try {
                //Init Google Ads
                MobileAds.initialize(this@NbcNews, this@NbcNews)

                NbcRoomDatabase.initialize(context = this@NbcNews)

                pushNotificationTagsManager.schedule()

                // Initialize Taboola
                val taboolaPublisherInfo =
                    TBLPublisherInfo("YOUR_TABOOLA_PUBLISHER_NAME")
                Taboola.init(taboolaPublisherInfo)
                // This resolves through the registered MarketUtils. With this class registered, it is
                // false and updates start.
                if (MarketUtils.isCanadaMarket().not()) {
                    locationHelper.startLocationUpdates(this@NbcNews, locationUpdateUtils)
                }
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }

        // prepare and initialize Criteo ad units
        val adUnits = listOf(
            BannerAdUnit(CriteoAdUnit.MREC.type, CriteoAdUnit.MREC.size),
            BannerAdUnit(CriteoAdUnit.BANNER.type, CriteoAdUnit.BANNER.size),
            BannerAdUnit(CriteoAdUnit.LEADER_BOARD.type, CriteoAdUnit.LEADER_BOARD.size)
        )

        try {
            // Runs synchronously on the main thread, alongside the background coroutine. Only
            // CriteoInitException is handled here.
            Criteo.Builder(this, criteoPublisherId)
                .debugLogsEnabled(false)
                .adUnits(adUnits)
                .init()
        } catch (e: CriteoInitException) {
            Timber.e(e, "Failed to initialize Criteo SDK")
        }

        scope.launch { authRepository.logout() }

        scope.launch(Dispatchers.IO) {
            // With collectLatest, a new login value cancels any enable or disable still running
            // for the previous value. For example, a quick true then false ends with disable() as
            // the last call to complete.
            authRepository.isLoggedIn.collectLatest { isLoggedIn ->
                Timber.d("Bookmarks: isLoggedIn - $isLoggedIn")
                if (isLoggedIn) {
                    Timber.d("Bookmarks: Enabling bookmark sync")
                    bookmarkSyncManager.enable()
                } else {
                    Timber.d("Bookmarks: Disabling bookmark sync")
                    bookmarkSyncManager.disable()
                }
            }
        }

        // Remove stale values stored in SharedPreferences
        getSharedPreferences(getString(R.string.database_name), Context.MODE_PRIVATE).let {
            // Both keys are read from the preference file named by database_name. Removing a key
            // that was never stored is skipped.
            if (it.contains("selected_home_page")) {
                it.edit { remove("selected_home_page") }
            }
            if (it.contains("auto_play")) {
                it.edit { remove("auto_play") }
                // The auto-play setting is reset through PreferenceStorage only when the old key
                // existed, so users who never had that key keep their current value.
                preferenceStorage.setAutoPlay(-1)
            }
        }

        val featureFlagsToRemove = arrayOf("Earthquakes", "TemperaturePlots")
        // A null stored set is treated as empty. For example, {"Earthquakes", "Radar"} becomes
        // {"Radar"}.
        val disabledFeatures =
            ArrayList(preferenceStorage.getDisabledFeatures() ?: emptySet<String>())
        for (featureFlag in featureFlagsToRemove) {
            if (disabledFeatures.contains(featureFlag)) {
                disabledFeatures.remove(featureFlag)
            }
        }
        // The set is written back on every launch, even when no flag was removed.
        preferenceStorage.setDisabledFeatures(HashSet(disabledFeatures))
    }


    override fun attachBaseContext(base: Context) {
        // MarketUtils is already initialized here, because the init block runs during
        // construction, before this call.
        super.attachBaseContext(LocaleManager.wrap(base, MarketUtils.isTestMarket()))
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleManager.wrap(this, MarketUtils.isTestMarket())
    }

    /**
     * Called by MobileAds once initialization finishes, because this instance was passed as the
     * listener; it only logs the status.
     */
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        Timber.i("NbcAdView: onInitializationComplete: $initializationStatus")
    }
}
