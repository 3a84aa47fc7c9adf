/*
 * Checks the Weather tab's forecast sheet and its ads, using the app started by WeatherApp. Its
 * server answers forecasts by latitude: 32.78 for the default Dallas location and 39.8 for
 * Springfield. Tests read the UI through shown and tap, so each assertion matches the exact string
 * the app formats from the served numbers. The ad tests inspect the request an ad view built, and
 * the sheet's layout after an ad fails.
 */
package com.cylara.news.weather

import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentContainerView
import com.cylara.news.core.ui.view.NbcAdView
import com.cylara.news.data.room.NbcRoomDatabase
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.network.model.VideoItem
import com.cylara.news.videoplayer.PlayerFragment
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.nbcuni.nbcots.nbcdfw.android.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J10: the forecast sheet from the served forecasts; J16: its ads. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WeatherForecastTest {
    private val weatherApp = WeatherApp()

    @Before
    fun setUp() {
        weatherApp.start()
    }

    @After
    fun tearDown() = weatherApp.stop()

    /**
     * The text doubles as the assertion message, so a failure names the missing string.
     */
    private fun assertShown(vararg texts: String) = texts.forEach { assertNotNull(it, weatherApp.shown(it)) }

    @Test
    fun forecastFollowsLocationTabAndUnitAndOpensAlerts() {
        // Every value here comes from the 32.78 forecast. For example, 72 plus 3 gives the 75°
        // feels-like, along with precipitation 10, the Monday entry and counts of 2 and 1.
        assertShown("Sunny", "75°", "10%", "Mon  78°  Sunny  0%", "2 Weather Alerts", "1 School Closings")

        // Inserted off the main thread. The new location's tab appears without a restart, and the
        // await below relies on that.
        Thread { runBlocking { NbcRoomDatabase.getInstance().locationDao().upsert(SavedLocation("spr", "Springfield, IL", 39.8, -89.64, 1)) } }
            .apply { start() }.join()
        com.cylara.news.StartTest.await { weatherApp.shown("Springfield, IL") != null }
        // Celsius is chosen before the tap, so Springfield's metric -1.1 is expected to show as
        // -1°.
        weatherApp.app.preferenceStorage.isFahrenheit = false
        weatherApp.tap("Springfield, IL")
        com.cylara.news.StartTest.await { weatherApp.shown("-1°") != null }
        // No weather alerts there: only the school closings show.
        assertShown("3 School Closings")
        // Springfield's weatherAlerts count is 0, and a zero-count row is not shown at all.
        assertNull(weatherApp.shown("0 Weather Alerts"))

        weatherApp.tap("3 School Closings")
        // Tapping the closings row loads the served link into the WebView, which is checked
        // through its shadow's last loaded URL.
        assertEquals("http://127.0.0.1:8080/weather/closings.html",
            shadowOf(weatherApp.activity.requireViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun weatherVideoCardPlaysThroughThePlayer() {
        // The video card comes from the gallery response, which can arrive after the forecast, so
        // the test waits for it.
        com.cylara.news.StartTest.await { weatherApp.shown("Forecast Video") != null }
        weatherApp.tap("Forecast Video")
        val forecast = weatherApp.weather.childFragmentManager.findFragmentById(R.id.weatherForecast)!!
        val player = forecast.childFragmentManager.findFragmentByTag("PlayerFragment") as PlayerFragment
        // The player is added under the tag PlayerFragment inside the forecast fragment and
        // receives the tapped item as ARGS_VIDEO.
        assertEquals("Forecast Video", player.requireArguments().getParcelable<VideoItem>("ARGS_VIDEO")?.title)
    }

    @Test
    fun adsAreRequestedWithTheForecastsTargetingAndAFailedRadarAdLeavesTheSheetLow() {
        val custom = weatherApp.activity.requireViewById<NbcAdView>(R.id.weatherCustomAd)
        val request = (custom.getChildAt(0) as AdManagerAdView).lastRequest!!
        // stationtype matches the config's "owned" station type. condition is the value the app
        // derives from the served conditions.
        assertEquals("Clear" to "owned", request.customTargeting.getString("condition") to request.customTargeting.getString("stationtype"))

        val sheet = weatherApp.activity.requireViewById<FragmentContainerView>(R.id.weatherForecast)
        // Hiding the sheet is expected to leave the radar ad container gone after its ad fails.
        BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_HIDDEN
        WeatherApp.settle()
        assertEquals(View.GONE, weatherApp.activity.requireViewById<View>(R.id.radarAdContainer).visibility)
        // The peek height is 119 dp converted using the density truncated to an integer; a density
        // of 2.0, for example, gives 238 px.
        assertEquals(119 * weatherApp.app.resources.displayMetrics.density.toInt(), BottomSheetBehavior.from(sheet).peekHeight)
    }

    @Test
    fun adListenersHearTheResultUntilRemoved() {
        val heard = mutableListOf<String>()
        fun listener(name: String) = object : NbcAdView.AdViewListener {
            override fun onAdLoaded(nbcAdView: NbcAdView) {}
            override fun onAdFailedToLoad(nbcAdView: NbcAdView) { heard += name }
        }
        val ad = NbcAdView(weatherApp.activity)
        weatherApp.activity.requireViewById<android.view.ViewGroup>(android.R.id.content).addView(ad)
        val kept = listener("kept")
        val removed = listener("removed")
        // kept is added twice but heard only once, so re-adding a listener does not duplicate it.
        // removed is taken out before any result arrives.
        ad.addAdListener(kept).addAdListener(removed).addAdListener(kept)
        ad.removeAdListener(removed)
        // With an empty AdConfig the refresh ends in a failed load, which is what the remaining
        // listener records.
        ad.setAdConfig(com.cylara.news.news.ui.model.AdConfig())
        ad.refreshAdIfReady()
        WeatherApp.settle()
        assertEquals(listOf("kept"), heard)
    }
}
