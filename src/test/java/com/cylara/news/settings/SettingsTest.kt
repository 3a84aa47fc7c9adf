/*
 * Opens Settings from the home toolbar against a mock weather server and a cleared database, then
 * drives its controls. Each choice is checked where it lands: preference storage, the posted
 * ongoing notification, the pending job, the web view, and, for privacy, Criteo and the preference
 * file. Each test resets the activity, the server and the local broadcast manager's singleton for
 * the next one.
 */
package com.cylara.news.settings

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.cylara.news.HomeActivity
import com.cylara.news.NbcNews
import com.criteo.publisher.Criteo
import com.cylara.news.StartTest.Companion.await
import com.cylara.news.core.SharedPreferenceStorage
import com.cylara.news.data.room.NbcRoomDatabase
import com.cylara.news.ongoingnotification.OngoingNotificationJobService
import com.cylara.news.startAsProxy
import com.cylara.news.stopProxy
import com.cylara.news.weather.OngoingNotification
import com.cylara.news.weather.WeatherApp
import com.google.android.material.appbar.MaterialToolbar
import com.nbcuni.nbcots.nbcdfw.android.R
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** J4: Settings, opened from home: the ongoing notification and its interval, units, player, links. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val server = MockWebServer()
    private val app = ApplicationProvider.getApplicationContext<NbcNews>()
    private lateinit var controller: ActivityController<HomeActivity>
    /**
     * Getters, so each use looks up the current activity's nav host and the system services
     * afresh.
     */
    private val host get() = controller.get().supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val jobs get() = app.getSystemService(JobScheduler::class.java)!!

    @Before
    fun setUp() {
        server.dispatcher = WeatherApp.dispatcher(CONFIG)
        server.startAsProxy()
        // No saved location yet: the notification shows the market's place.
        Thread { NbcRoomDatabase.initialize(app).clearAllTables() }.apply { start() }.join()
        app.preferenceStorage.isMockEndpoint = true
        app.preferenceStorage.setOnboardingCompleted(true)
        val intent = Intent(app, HomeActivity::class.java).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        controller = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        await { host.navController.currentDestination?.id == R.id.home }
        val toolbar = view<MaterialToolbar>(R.id.toolbar)
        // Performs the toolbar's first menu action, which the wait below shows opens Settings.
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        await { controller.get().findViewById<View>(R.id.ongoing_notification_switch) != null }
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server.stopProxy()
        // Run after each test as well as once before the class, so no test hands its receivers on
        // to the next.
        forgetLocalBroadcastReceivers()
    }

    private fun posted() = notifications.getNotification(OngoingNotification.NOTIFICATION_ID)?.extras
        ?.run { "${getString(Notification.EXTRA_TITLE)}: ${getCharSequence(Notification.EXTRA_TEXT)}" }

    private fun <T : View> view(id: Int): T = controller.get().findViewById<T>(id)!!

    @Test
    fun settingsStoreChoicesAndOpenLinksInTheBrowser() {
        view<View>(R.id.ongoing_notification_switch).performClick()
        assertTrue(app.preferenceStorage.isOngoingNotificationEnabled)
        // Dallas is CONFIG's location name, and the notification's title and text are joined with
        // a colon.
        await { posted() == "Dallas: 72° Sunny" }

        view<View>(R.id.alert_weather_notification_interval).performClick()
        // The first choice is 15 minutes, so the job repeats every 900000 ms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        await { jobs.getPendingJob(OngoingNotification.JOB_ID)?.intervalMillis == 15 * 60_000L }
        assertEquals(15, app.preferenceStorage.ongoingNotificationInterval)
        assertEquals("15 minutes", view<TextView>(R.id.alert_weather_notification_interval_value).text)

        view<View>(R.id.celsius_button).performClick()
        assertFalse(app.preferenceStorage.isFahrenheit)
        // Runs the job service by hand with null parameters. A true result means the work finishes
        // later, so the test waits for jobFinished.
        val job = Robolectric.buildService(OngoingNotificationJobService::class.java).create().get()
        assertTrue(job.onStartJob(null))
        await { shadowOf(job).isJobFinished }
        // After switching to Celsius, the same 72 degrees Fahrenheit shows as 22, since (72 - 32)
        // x 5 / 9 is 22.2.
        assertEquals("Dallas: 22° Sunny", posted())
        view<View>(R.id.video_player_switch).performClick()
        assertTrue(app.preferenceStorage.isPlayerEnabled)
        // Turning the player on leaves autoplay off.
        assertFalse(app.preferenceStorage.autoplayVideosEnabled)

        view<View>(R.id.privacy_policy).performClick()
        await { controller.get().findViewById<View>(R.id.web_view) != null }
        assertEquals("Privacy Policy", view<MaterialToolbar>(R.id.toolbar).title)
        // The privacy row opens the CONFIG URL in an in-app web view titled Privacy Policy.
        assertEquals(PRIVACY_URL, shadowOf(view<WebView>(R.id.web_view)).lastLoadedUrl)

        // The first back closes the web view and the second returns to home.
        controller.get().onBackPressedDispatcher.onBackPressed()
        await { controller.get().findViewById<View>(R.id.web_view) == null }
        controller.get().onBackPressedDispatcher.onBackPressed()
        await { host.navController.currentDestination?.id == R.id.home }
    }

    @Test
    fun intervalRowIsDimmedAndInertWhileTheNotificationIsOff() {
        val row = view<View>(R.id.alert_weather_notification_interval)
        // While the notification is off, the row sits at 0.33 alpha and performClick returns
        // false, so no click listener is attached and no dialog opens.
        assertEquals(0.33f, row.alpha)
        assertFalse(row.performClick())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        view<View>(R.id.ongoing_notification_switch).performClick()
        assertEquals(1f, row.alpha)
        assertTrue(row.performClick())
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).dismiss()

        view<View>(R.id.ongoing_notification_switch).performClick()
        // Switching off again shows Off, removes the posted notification and cancels the job.
        assertEquals("Off", view<TextView>(R.id.alert_weather_notification_interval_value).text)
        assertFalse(row.performClick())
        assertNull(notifications.getNotification(OngoingNotification.NOTIFICATION_ID))
        assertNull(jobs.getPendingJob(OngoingNotification.JOB_ID))
    }

    @Test
    fun privacyChoicesShowTheConsentTextAndTheirCentreRecordsAnOptOut() {
        assertEquals("Your Privacy Choices", view<TextView>(R.id.do_not_sell_my_personal_info_text).text)
        assertTrue(view<View>(R.id.do_not_sell_my_personal_info_icon).isShown)
        view<View>(R.id.do_not_sell_my_personal_info_button).performClick()
        val centre = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Waits until the privacy centre's list shows its single row.
        await { centre.listView.childCount == 1 }
        centre.listView.performItemClick(centre.listView.getChildAt(0), 0, 0)
        centre.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { Criteo.getInstance().usPrivacyOptOut == true }
        val stored = app.getSharedPreferences(app.getString(R.string.database_name), Context.MODE_PRIVATE)
        // The default -1 fails the check if the key was never written.
        assertEquals(1, stored.getInt(SharedPreferenceStorage.PRIVACY_OPT_OUT, -1))
        // These are the same stored values OneTrustReceiverTest expects for consent status 0.
        assertEquals("1YYN", stored.getString(SharedPreferenceStorage.US_PRIVACY_STRING, null))
    }

    companion object {
        /**
         * LocalBroadcastManager is a process-wide singleton: without this, the receivers of the apps of earlier tests
         * would still get the interval broadcast.
         */
        @BeforeClass
        @JvmStatic
        fun forgetLocalBroadcastReceivers() =
            LocalBroadcastManager::class.java.getDeclaredField("mInstance").run {
                // set(null, null) writes the static field, so the next getInstance builds a fresh
                // manager with no receivers.
                isAccessible = true
                set(null, null)
            }

        const val PRIVACY_URL = "http://127.0.0.1:8080/pages/privacy.html"
        /**
         * Dallas is the market location the notification shows while no location is saved.
         */
        const val CONFIG = """{"configurations": {"urls": {"privacyPolicy": "$PRIVACY_URL"}},
            "location": {"latitude": 32.78, "longitude": -96.8, "name": "Dallas"}}"""
    }
}
