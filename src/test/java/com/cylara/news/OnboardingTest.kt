/*
 * Walks the first-run onboarding against a proxied mock server. Each launch enqueues one config
 * response and builds HomeActivity. passOnboarding clicks through the three titled pages and
 * answers the location request, and tearDown destroys whatever controller the test left.
 */
package com.cylara.news

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.cylara.news.StartTest.Companion.await
import com.nbcuni.nbcots.nbcdfw.android.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** J2: a first run passes the onboarding pages to home, with location granted or denied; the next start goes home. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val server = MockWebServer()
    private val app = ApplicationProvider.getApplicationContext<NbcNews>()
    /**
     * Set by launch, so every test must launch at least once or tearDown fails.
     */
    private lateinit var controller: ActivityController<HomeActivity>

    @Before
    fun setUp() {
        // Started before any activity, so the app's first config request already reaches it.
        server.startAsProxy()
        app.preferenceStorage.isMockEndpoint = true
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server.stopProxy()
    }

    @Test
    fun firstRunPassesOnboardingWithLocationGrantedThenStartsHome() {
        passOnboarding(grant = true)
        // The first activity is destroyed before relaunching, and the saved onboarding flag makes
        // the second start skip onboarding.
        controller.pause().stop().destroy()
        launch()
        await { destination() == R.id.home }
    }

    @Test
    fun deniedLocationStillEndsOnboardingAtHome() = passOnboarding(grant = false)

    private fun passOnboarding(grant: Boolean) {
        launch()
        await { destination() == R.id.onboarding }
        val titles = listOf(R.string.on_boarding_news_title, R.string.on_boarding_video_title, R.string.on_boarding_weather_title)
        for (title in titles) {
            // Pages change asynchronously, so each title is awaited before its next button is
            // clicked; a wrong page order times out.
            await { activity().findViewById<TextView>(R.id.title)?.text == app.getString(title) }
            activity().findViewById<TextView>(R.id.next)!!.performClick()
        }
        // The location request must follow the last page; the !! fails the test if none was made.
        val request = shadowOf(activity()).lastRequestedPermission!!
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])
        // Denial only skips the shadow grant; the result array below still reports it.
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested permission gets the same answer.
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, request.requestedPermissions.map { result }.toIntArray())
        await { destination() == R.id.home }
        // Onboarding counts as completed even when location was denied.
        assertTrue(app.preferenceStorage.isOnboardingCompleted())
    }

    private fun launch() {
        // Enqueued before the activity starts, so its config fetch finds a response.
        server.enqueue(MockResponse().setBody(StartTest.CONFIG))
        val intent = Intent(app, HomeActivity::class.java).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        controller = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
    }

    private fun activity(): Activity = controller.get()

    private fun destination() =
        (controller.get().supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).navController.currentDestination?.id
}
