/*
 * WeatherApp is the harness the weather tests share. It points the app at a MockWebServer proxy,
 * clears the database, marks onboarding done and opens the home activity on the Weather tab's deep
 * link. start must run before any other member, since controller is lateinit and the other members
 * read through it, and stop must follow to end the activity and the proxy. The dispatcher answers
 * the config, forecast, location search and gallery paths from the companion's constants. Other
 * helpers find views by their shown text, tap them and move the main looper forward in small
 * steps.
 */
package com.cylara.news.weather

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.cylara.news.AppStart
import com.cylara.news.HomeActivity
import com.cylara.news.NbcNews
import com.cylara.news.StartTest
import com.cylara.news.data.room.NbcRoomDatabase
import com.cylara.news.startAsProxy
import com.cylara.news.stopProxy
import com.nbcuni.nbcots.nbcdfw.android.R
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The Weather tab opened by its link against a MockWebServer that answers from the small data below. */
class WeatherApp {
    val server = MockWebServer()
    val app = ApplicationProvider.getApplicationContext<NbcNews>()
    /**
     * Set by start. Reading activity, weather or anything that depends on them before start
     * throws.
     */
    lateinit var controller: ActivityController<HomeActivity>

    val activity: HomeActivity get() = controller.get()

    /**
     * The Weather fragment is nested: it sits under the tag weather inside the first child
     * fragment of the nav host.
     */
    val weather: WeatherFragment
        get() = (activity.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment)
            .childFragmentManager.fragments.first().childFragmentManager.findFragmentByTag("weather") as WeatherFragment

    fun start(): WeatherApp {
        server.dispatcher = dispatcher(CONFIG)
        server.startAsProxy()
        // The database instance outlives a test's application: each test starts with no saved locations.
        Thread { NbcRoomDatabase.initialize(app).clearAllTables() }.apply { start() }.join()
        // Both preferences are set before the activity is built, so it starts from the mock
        // endpoint with onboarding already done.
        app.preferenceStorage.isMockEndpoint = true
        app.preferenceStorage.setOnboardingCompleted(true)
        val intent = Intent(app, HomeActivity::class.java).setData(Uri.parse("cylaranews://tab/weather"))
        controller = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        // 72° is the Dallas temperature served for latitude 32.78, so start returns only once the
        // forecast is on screen.
        StartTest.await { shown("72°") != null }
        return this
    }

    fun stop() {
        // Takes the activity through pause, stop and destroy before the proxy goes away.
        controller.pause().stop().destroy()
        server.stopProxy()
    }

    /**
     * Keeps requests across calls, because takeRequest removes each one from the server's queue.
     */
    private val seen = mutableListOf<String>()

    /** The URLs requested so far. */
    fun requests(): List<String> {
        // Polls with a zero timeout, and a null means the queue is empty, so the whole list is
        // returned. For example, two requests on a first call and none on a second still gives
        // both paths.
        while (true) seen += (server.takeRequest(0, TimeUnit.MILLISECONDS) ?: return seen).requestLine.split(" ")[1]
    }

    fun shown(text: String, root: View = activity.window.decorView): View? = AppStart.findShown(root, text)

    /** Taps the view showing this text (or its clickable parent) and lets the app settle. */
    fun tap(text: String, root: View = activity.window.decorView) {
        val view = shown(text, root) ?: error("nothing shows \"$text\"")
        // Walks up from the view through its parents and clicks the first clickable one. first
        // throws if none of them is clickable.
        generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
        settle()
    }

    /**
     * Finds a child fragment of the Weather fragment by tag. The cast is unchecked, so a wrong T
     * fails only where the result is used.
     */
    fun <T : Fragment> child(tag: String): T? {
        @Suppress("UNCHECKED_CAST")
        return weather.childFragmentManager.findFragmentByTag(tag) as T?
    }

    companion object {
        /** Answers the app's config and weather requests from the data below. */
        fun dispatcher(config: String) = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Through the proxy the request line holds an absolute URL, so the path and query
                // are parsed from it.
                val url = request.requestLine.split(" ")[1].toHttpUrl()
                // Forecasts are looked up by the latitude text exactly as sent, for example 32.78
                // for Dallas. Unknown latitudes get an empty array, and only the query spring
                // returns places.
                val body = when (url.encodedPath) {
                    "/config.json" -> config
                    "/weather/forecast" -> FORECASTS[url.queryParameter("latitude")] ?: "[]"
                    "/weather/locations" -> if (url.queryParameter("query") == "spring") LOCATIONS else "[]"
                    "/weather/gallery" -> GALLERY
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setBody(body)
            }
        }

        /**
         * Each step advances 10 ms of looper time and sleeps 10 ms, so both main-thread messages
         * and other threads make progress. The default of 300 ms runs 30 steps.
         */
        fun settle(millis: Long = 300) = repeat((millis / 10).toInt()) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }

        /**
         * The tab item's URL matches the deep link that start opens. adsEnabled and the owned
         * station type are read by the ad tests.
         */
        const val CONFIG = """{"tabBarItems": [{"title": "Weather", "url": "cylaranews://tab/weather"}], "station": {"stationType": "owned"}, "adsEnabled": true,
            "location": {"latitude": 32.78, "longitude": -96.8, "name": "Dallas"},
            "weather": {"wsiSdkKey": "key", "mapLayers": [
              {"title": "Layers", "type": "layer", "names": ["Radar", "Temperature"]},
              {"title": "Map Type", "type": "mapType", "names": ["Light", "Dark"]}]}}"""
        /**
         * The keys are latitudes as strings and must match the query text the app sends: 32.78 for
         * Dallas and 39.8 for Springfield.
         */
        val FORECASTS = mapOf(
            "32.78" to forecast(72, 22.2, 2, 1),
            "39.8" to forecast(30, -1.1, 0, 3),
        )
        const val LOCATIONS = """[{"id": "spr-il", "name": "Springfield, IL", "latitude": 39.8, "longitude": -89.64},
            {"id": "spr-mo", "name": "Springfield, MO", "latitude": 37.21, "longitude": -93.29}]"""
        const val GALLERY = """{"itemPage": {"items": [{"type": "gallery", "title": "Maps", "items": [{"title": "Regional Radar"}]},
            {"type": "video", "title": "Forecast Video", "sourceId": "http://127.0.0.1:8080/videos/traffic.smil"}]}}"""

        /**
         * Feels-like is the Fahrenheit value plus 3, so 72 gives 75. alerts and closings fill the
         * two count fields, and every forecast links the same closings page.
         */
        private fun forecast(fahrenheit: Int, celsius: Double, alerts: Int, closings: Int) = """[{
            "links": {"schoolClosingUrl": "http://127.0.0.1:8080/weather/closings.html"},
            "alerts": {"weatherAlerts": {"count": $alerts}, "schoolClosingAlerts": {"count": $closings}},
            "currentConditions": {"iconCode": "32", "description": "Sunny", "imperialTemperature": $fahrenheit,
              "metricTemperature": $celsius, "imperialFeelsLike": ${fahrenheit + 3}, "precipitation": 10},
            "hourlyForecasts": [{"time": "1 PM", "imperialTemperature": 74}],
            "dailyForecasts": [{"time": "Mon", "imperialTemperature": 78, "description": "Sunny", "precipitation": 0}]}]"""
    }
}
