/*
 * Broadcasts push-tap intents to the app and checks the activity the receiver starts, which must
 * always be HomeActivity. A weather alert brings the weather tab link and the alert id. Any other
 * push brings its content bundle and no link.
 */
package com.cylara.news.news.notifications

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.cylara.news.HomeActivity
import com.cylara.news.NbcNews
import com.cylara.news.deeplink.DeepLinkMatcher
import com.cylara.news.network.model.config.TopNavItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J13: a tapped push opens home: a weather alert on the Weather tab with its extras, any other with its content. */
@RunWith(RobolectricTestRunner::class)
class PushNotifyReceiverTest {
    private val app = ApplicationProvider.getApplicationContext<NbcNews>()

    private fun tap(push: Intent): Intent {
        // setPackage makes the broadcast reach this app's receivers.
        app.sendBroadcast(push.setPackage(app.packageName))
        // Idling the main looper delivers the broadcast before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Fails unless the started activity is HomeActivity.
        return shadowOf(app).nextStartedActivity.also { assertEquals(HomeActivity::class.java.name, it.component!!.className) }
    }

    @Test
    fun weatherAlertOpensHomeOnTheWeatherTab() {
        val home = tap(Intent("TWC_NOTIFICATION_ACTION").putExtra("alert_id", "tx-42"))
        assertEquals(Uri.parse("cylaranews://tab/weather"), home.data)
        assertEquals("tx-42", home.getStringExtra("alert_id"))
        val tabs = listOf(TopNavItem("Scores", "cylaranews://tab/scores"), TopNavItem("Weather", "cylaranews://tab/weather"))
        // The link resolves to Weather, at index 1 of these tabs.
        assertEquals(1, DeepLinkMatcher.findTabIndex(tabs, home))
    }

    @Test
    fun otherPushOpensHomeWithItsContent() {
        val home = tap(Intent("URBAN_NOTIFICATION_ACTION").putExtra("push_notification_content", bundleOf("id" to "n-7")))
        // Non-weather pushes carry no link.
        assertNull(home.data)
        assertEquals("n-7", home.getBundleExtra("push_notification_content")!!.getString("id"))
    }
}
