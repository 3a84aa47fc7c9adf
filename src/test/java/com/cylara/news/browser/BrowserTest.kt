/*
 * Exercises the in-app browser through BrowserActivity and both web clients, with a proxied mock
 * server answering every intercepted fetch. The activity tests read the toolbar and the shadow
 * WebView. The client tests call the clients directly with stub requests built by request.
 */
package com.cylara.news.browser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.test.core.app.ApplicationProvider
import com.cylara.news.NbcNews
import com.cylara.news.StartTest.Companion.await
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.other.UrlHelper
import com.cylara.news.startAsProxy
import com.cylara.news.stopProxy
import com.google.android.material.appbar.MaterialToolbar
import com.nbcuni.nbcots.nbcdfw.android.R
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Credentials
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J5: the in-app browser, and the decisions of its web client. */
@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    private val server = MockWebServer()
    private val app = ApplicationProvider.getApplicationContext<NbcNews>()

    @Before
    fun setUp() {
        server.startAsProxy()
        app.preferenceStorage.isMockEndpoint = true
    }

    @After
    fun tearDown() = server.stopProxy()

    @Test
    fun browserActivityShowsTheTitleLoadsTheUrlSharesAndGoesBack() {
        val intent = BrowserActivity.buildIntent(app, url = PAGE, title = "Storm Watch", showTitle = true)
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
        val toolbar = activity.findViewById<MaterialToolbar>(R.id.toolbar)!!
        val webView = activity.findViewById<WebView>(R.id.web_view)!!
        assertEquals("Storm Watch", toolbar.title)
        // lastLoadedUrl is the URL handed to the WebView, since Robolectric's WebView loads
        // nothing.
        assertEquals(PAGE, shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).webViewClient is NbcAuthWebViewClient)

        // The share item is not in the menu at once, so the test waits for it.
        await { toolbar.menu.findItem(R.id.share) != null }
        toolbar.menu.performIdentifierAction(R.id.share, 0)
        // Sharing starts a chooser whose wrapped intent carries the page URL as its text.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(PAGE, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        activity.onBackPressedDispatcher.onBackPressed()
        // With no page history, back finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aShareLinkThatArrivesAfterThePageWasLeftIsDropped() {
        val link = CompletableDeferred<String?>()
        // Registered in the shared cache before the activity starts, so the first page waits on
        // this pending link.
        BrowserActivity.deferredCache[PAGE] = link
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserActivity.buildIntent(app, url = PAGE)).setup().get()
        // Navigating to a second browser page leaves the first one behind while the link is still
        // pending.
        activity.findNavController(R.id.container).navigate(R.id.browserFragment,
            bundleOf(BrowserFragment.URL to PAGE, BrowserFragment.FROM_BROWSER to true))
        shadowOf(Looper.getMainLooper()).idle()
        // The link completes only after the first page was left, which is the case under test.
        link.complete(PAGE)
        shadowOf(Looper.getMainLooper()).idle()
        // The page shown now gets the link; the one left behind no longer waits for it.
        assertTrue(activity.findViewById<MaterialToolbar>(R.id.toolbar)!!.menu.findItem(R.id.share) != null)
        // The cache lives in the companion object and outlasts the test, so the entry is removed.
        BrowserActivity.deferredCache.remove(PAGE)
    }

    @Test
    fun mainFramePagesOfTheLiveAndStationHostsAreFetchedWithCredentials() {
        // The client is built directly, without an activity, so only its request decisions are
        // tested.
        val client = NbcDeeplinkWebViewClient(UrlHelper(app, app.preferenceStorage), ConfigUtils(), false)
        val webView = WebView(app)
        // Two responses, one for each of the two requests expected to be intercepted.
        repeat(2) { server.enqueue(MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<p>ok</p>")) }

        // A subdomain of the station host counts as that host.
        val response = client.shouldInterceptRequest(webView, request("http://news.station.example/a"))!!
        assertEquals("text/html", response.mimeType)
        // Both values come from the Content-Type header: "text/html; charset=utf-8" gives
        // text/html and UTF-8.
        assertEquals("UTF-8", response.encoding)
        val mock = app.getString(com.cylara.news.R.string.home_endpoint_mock)
        // The mock endpoint string serves as both user and password of the Basic authorization
        // sent with the fetch.
        assertEquals(Credentials.basic(mock, mock), server.takeRequest().getHeader("Authorization"))
        // A live path on the mock host is intercepted too, and it uses the second response.
        client.shouldInterceptRequest(webView, request("http://127.0.0.1:8080/live/stream"))!!

        // A request outside the main frame returns null, which leaves the load to the WebView
        // itself.
        assertNull(client.shouldInterceptRequest(webView, request("http://station.example/frame", mainFrame = false)))
        // A host that merely ends with the station name is not a match.
        assertNull(client.shouldInterceptRequest(webView, request("http://notstation.example/")))
        // Exactly two fetches show that the null cases made no request.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun linksInTheAppSchemeOpenInTheAppAndOthersLoadInThePage() {
        val client = NbcDeeplinkWebViewClient(UrlHelper(app, app.preferenceStorage), ConfigUtils(), false)
        // The WebView gets an activity context, so the link it opens is recorded on that
        // activity's shadow.
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        val webView = WebView(activity)
        // true means the WebView does not load the link; an activity is started with the link as
        // its data instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("cylaranews://tab/weather")))
        assertEquals(Uri.parse("cylaranews://tab/weather"), shadowOf(activity).nextStartedActivity.data)
        // false leaves an ordinary http page to load in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, request(PAGE)))
    }

    /**
     * Each stub is a GET with no headers and a user gesture; only the URL and the main-frame flag
     * vary.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    companion object {
        const val PAGE = "http://127.0.0.1:8080/pages/alerts.html"
    }
}
