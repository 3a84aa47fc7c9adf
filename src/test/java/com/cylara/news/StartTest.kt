/*
 * Checks the splash against a proxied mock server with onboarding already completed, so only the
 * config fetch decides where the app goes. The companion's await and CONFIG are shared by the
 * other start tests.
 */
package com.cylara.news

import android.content.Intent
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.nbcuni.nbcots.nbcdfw.android.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** J1: the launcher starts on the splash, which fetches the config and moves on, or offers a retry. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val server = MockWebServer()
    private val app = ApplicationProvider.getApplicationContext<NbcNews>()
    private lateinit var controller: ActivityController<HomeActivity>

    @Before
    fun setUp() {
        server.startAsProxy()
        app.preferenceStorage.isMockEndpoint = true
        // With onboarding completed, the splash does not route to the onboarding pages.
        app.preferenceStorage.setOnboardingCompleted(true)
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server.stopProxy()
    }

    @Test
    fun completedOnboardingGoesHome() {
        server.enqueue(MockResponse().setBody(CONFIG))
        launch()
        awaitDestination(R.id.home)
    }

    @Test
    fun failedConfigShowsRetryThatFetchesAgain() {
        // A server error first makes the splash show its retry view.
        server.enqueue(MockResponse().setResponseCode(500))
        launch()
        val retry = controller.get().findViewById<View>(R.id.retry)!!
        await { retry.visibility == View.VISIBLE }
        // Enqueued before the click, so the retried fetch gets a valid config.
        server.enqueue(MockResponse().setBody(CONFIG))
        retry.findViewById<View>(R.id.retryButton)!!.performClick()
        awaitDestination(R.id.home)
        // Two requests: the failed first fetch and the one made by the retry.
        assertEquals(2, server.requestCount)
    }

    private fun launch() {
        val intent = Intent(app, HomeActivity::class.java).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        controller = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
    }

    private fun awaitDestination(id: Int) = await {
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment
        host.navController.currentDestination?.id == id
    }

    companion object {
        /**
         * A minimal config body with the splash flag off, served as the successful response.
         */
        const val CONFIG = """{"featureFlags": {"splashFlag": {"enabled": false}}}"""

        /**
         * Polls every 10 ms, running due main-looper tasks between checks, and throws "timed out"
         * once 10 s have passed; a condition that is already true returns at once.
         */
        fun await(condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!condition()) {
                check(System.currentTimeMillis() < deadline) { "timed out" }
                ShadowLooper.idleMainLooper()
                Thread.sleep(10)
            }
        }
    }
}
