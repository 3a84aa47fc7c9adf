/*
 * Declares the build, device and market queries, and makes the interface's companion object an
 * implementation that forwards each call to one delegate. initialize must run before any other
 * companion call, because each call reads the lateinit source, which throws if it has not been
 * assigned. The version name, debug flag, flavor and tablet flag are read once and cached. The
 * remaining queries go to the delegate on every call.
 */
package com.cylara.news.core.utils

interface MarketUtils {
    fun getVersionName(): String
    fun isTestBuild(): Boolean
    fun isPremium(): Boolean
    fun isBetaBuild(): Boolean
    fun isDebug(): Boolean
    fun isTablet(): Boolean
    fun getFlavor(): String
    fun getLanguage(): String
    fun isTestMarket(): Boolean
    fun isCanadaMarket(): Boolean
    fun isUsMarket(): Boolean
    fun isHybridMarket(): Boolean
    fun getLocale(): String
    fun getMarketName(): String
    fun getAppVersion(): String
    /**
     * These five checks default to false, so implementations can skip them. The companion still
     * overrides them so that the delegate's own answers are used.
     */
    fun isRsnMarket(): Boolean = false
    fun isSideloaded(): Boolean = false
    fun isWeatherNotificationHidden(): Boolean = false
    fun useMarketTheme(): Boolean = false
    fun isTelemundo(): Boolean = false

    companion object : MarketUtils {
        private lateinit var source: MarketUtils
        fun initialize(marketUtils: MarketUtils) {
            // Only the first delegate is kept. Later calls to initialize are ignored, so the
            // delegate cannot be swapped afterwards.
            if (!::source.isInitialized) {
                source = marketUtils
            }
        }

        /**
         * Each value is resolved on first read and then stays fixed, even if the delegate would
         * later answer differently. If a read happens before initialize, it throws and leaves the
         * value unresolved, so a later read tries again.
         */
        private val versionNameValue: String by lazy { source.getVersionName() }
        private val isDebugValue: Boolean by lazy { source.isDebug() }
        private val flavorValue: String by lazy { source.getFlavor() }
        private val isTabletValue: Boolean by lazy { source.isTablet() }
        private val portraitOnly: Boolean by lazy { source.isTablet() }

        override fun getVersionName(): String {
            return versionNameValue
        }

        /**
         * Unlike the cached values above, this and the calls below query the delegate each time,
         * so their results can change between calls.
         */
        override fun isTestBuild(): Boolean {
            return source.isTestBuild()
        }

        override fun isPremium(): Boolean {
            return source.isPremium()
        }

        override fun isBetaBuild(): Boolean {
            return source.isBetaBuild()
        }

        override fun isDebug(): Boolean {
            return isDebugValue
        }

        override fun isTablet(): Boolean {
            return isTabletValue
        }

        override fun getFlavor(): String {
            return flavorValue
        }

        override fun getLanguage(): String {
            return source.getLanguage()
        }

        override fun isTestMarket(): Boolean = source.isTestMarket()

        override fun isCanadaMarket(): Boolean = source.isCanadaMarket()

        override fun isUsMarket(): Boolean = source.isUsMarket()

        override fun isHybridMarket(): Boolean = source.isHybridMarket()

        override fun getLocale(): String = source.getLocale()

        override fun getMarketName(): String = source.getMarketName()

        override fun getAppVersion(): String = source.getAppVersion()

        override fun isRsnMarket(): Boolean = source.isRsnMarket()

        override fun isSideloaded(): Boolean = source.isSideloaded()

        override fun isWeatherNotificationHidden(): Boolean = source.isWeatherNotificationHidden()

        override fun useMarketTheme(): Boolean = source.useMarketTheme()

        override fun isTelemundo(): Boolean = source.isTelemundo()
    }
}
