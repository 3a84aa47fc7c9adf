/*
 * Opens HomeActivity on the Watch tab by deep link against a mock server that serves config, the
 * watch page, the schedule guide and an HLS stream. Two volatile switches make the server fail:
 * down answers 503 to everything except config, and streamDown 404s only the stream. The tests
 * check three things. Tapping play fetches the stream with rewritten ad parameters. A stale page
 * reloads, and a failed load recovers through retry. A stream failure shows the player's error
 * text.
 */
package com.cylara.news.news.live

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.Fragment
import androidx.media3.common.ErrorMessageProvider
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer.DecoderInitializationException
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import com.cylara.news.AppStart
import com.cylara.news.HomeActivity
import com.cylara.news.NbcNews
import com.cylara.news.StartTest
import com.cylara.news.startAsProxy
import com.cylara.news.stopProxy
import com.nbcuni.nbcots.nbcdfw.android.R
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import com.cylara.news.videoplayer.VideoPlayerTest.Companion.adtsSegment

/** J8: the Watch tab shows the live stream's guide and poster; a tap plays the stream; a failed load offers a retry. */
@RunWith(RobolectricTestRunner::class)
class WatchTest {
    /**
     * An empty rule starts no activity itself; it only lets the test query Compose nodes in the
     * activity Robolectric builds.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = MockWebServer()
    private val requested = CopyOnWriteArrayList<String>()
    /**
     * Volatile because the test flips these flags while server threads read them.
     */
    @Volatile private var down = false
    @Volatile private var streamDown = false
    private lateinit var controller: ActivityController<HomeActivity>

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestLine.split(' ')[1].also { requested += it }.toHttpUrl()
                return when {
                    // Checked first, so down overrides every later case; config stays served so
                    // the app can still start.
                    down && url.encodedPath != "/config.json" -> MockResponse().setResponseCode(503)
                    streamDown && url.encodedPath.startsWith("/hls/") -> MockResponse().setResponseCode(404)
                    url.encodedPath == "/config.json" -> MockResponse().setBody(CONFIG)
                    url.encodedPath == "/watch" -> MockResponse().setBody(PAGE)
                    url.encodedPath == "/live/schedule" -> MockResponse().setBody(GUIDE)
                    url.encodedPath == "/hls/live.m3u8" -> MockResponse().setBody(com.cylara.news.videoplayer.VideoPlayerTest.PLAYLIST)
                    url.encodedPath == "/hls/seg.aac" -> MockResponse().setBody(Buffer().write(adtsSegment()))
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.startAsProxy()
        val app = ApplicationProvider.getApplicationContext<NbcNews>()
        app.preferenceStorage.isMockEndpoint = true
        app.preferenceStorage.setOnboardingCompleted(true)
        controller = Robolectric.buildActivity(HomeActivity::class.java,
            Intent(app, HomeActivity::class.java).setAction(Intent.ACTION_VIEW).setData(Uri.parse("cylaranews://tab/watch"))).setup()
        // The guide entry appearing means the page and the schedule have both loaded.
        awaitText("Morning News")
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server.stopProxy()
    }

    @Test
    fun tappingThePosterPlaysTheLiveStream() {
        awaitText("Cylara News Now")
        compose.onAllNodesWithContentDescription("Play")[0].performClick()
        await { requested.any { "/hls/seg.aac" in it } }
        val playlist = requested.first { "/hls/live.m3u8" in it }.toHttpUrl()
        // PAGE gives news_PLATFORM and x for these two parameters, so the fetched playlist proves
        // the app filled them in before requesting.
        assertEquals("news_mobileandroid", playlist.queryParameter("ads.csid"))
        assertEquals("8.4", playlist.queryParameter("ads.appVersion"))
        // Once the stream plays, the leadVideo view is hidden.
        assertEquals(View.GONE, controller.get().findViewById<View>(R.id.leadVideo)!!.visibility)
    }

    @Test
    fun aTimedOutPageReloadsAndAFailedLoadOffersARetry() {
        val error = controller.get().findViewById<View>(R.id.error)!!
        // Paused so that the resume below runs with the stored time already moved back.
        controller.pause()
        // Moves the stored time back 16 minutes (960000 ms), past the 15 in CONFIG's
        // refreshInterval, so resuming reloads the page.
        watchFragment().watchViewModel.currentTimestampMillis -= 16 * 60_000L
        // With down set, the reload gets a 503, which must bring up the error view.
        down = true
        controller.resume()
        await { error.visibility == View.VISIBLE }
        down = false
        error.findViewById<View>(R.id.retryButton)!!.performClick()
        await { error.visibility == View.GONE }
        awaitText("Morning News")
        // Three page loads: the first one, the failed reload after the stale resume, and the one
        // from retry.
        assertEquals(3, requested.count { it.endsWith("/watch") })
    }

    @Test
    fun aFailedStreamShowsThePlayersMessageWhichNamesTheDecoderWhenOneFailed() {
        // Only /hls/ paths fail, so the page loads but the playlist request gets a 404.
        streamDown = true
        compose.onAllNodesWithContentDescription("Play")[0].performClick()
        val app = ApplicationProvider.getApplicationContext<NbcNews>()
        await { AppStart.findShown(controller.get().window.decorView, app.getString(R.string.error_generic)) != null }

        val playerView = controller.get().findViewById<PlayerView>(R.id.player_view)!!
        @Suppress("UNCHECKED_CAST")
        val messages = PlayerView::class.java.getDeclaredField("errorMessageProvider").apply { isAccessible = true }
            .get(playerView) as ErrorMessageProvider<PlaybackException>
        fun message(decoder: DecoderInitializationException) =
            messages.getErrorMessage(PlaybackException("", decoder, PlaybackException.ERROR_CODE_DECODER_INIT_FAILED)).second
        val format = Format.Builder().setSampleMimeType("video/avc").build()
        val codec = MediaCodecInfo.newInstance("c2.test.avc", "video/avc", "video/avc", null, false, false, false, false, false)
        // With codec info, the message names the codec.
        assertEquals(app.getString(R.string.error_instantiating_decoder, "c2.test.avc"), message(DecoderInitializationException(format, null, false, codec)))
        // Without codec info, built here from error code 0, the message names the MIME type
        // instead.
        assertEquals(app.getString(R.string.error_no_decoder, "video/avc"), message(DecoderInitializationException(format, null, false, 0)))
    }

    private fun watchFragment(): WatchFragment {
        // Descends from the navigation host's first child fragment to the fragment tagged watch.
        val home = controller.get().supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.first() as Fragment
        return home.childFragmentManager.findFragmentByTag("watch") as WatchFragment
    }

    private fun await(condition: () -> Boolean) = StartTest.await { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); condition() }

    /**
     * Substring match, so text inside longer labels also counts.
     */
    private fun awaitText(text: String) = await { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    companion object {
        const val CONFIG = """{"tabBarItems": [{"title": "Watch", "url": "cylaranews://tab/watch"}],
            "configValues": {"refreshInterval": 15}}"""
        const val PAGE = """{"data": {"meta": {"watchPageBranchUrl": "http://127.0.0.1:8080/watch.html"},
            "video": {"id": "live", "title": "Cylara News Now", "isLive": true,
                "sourceId": "http://127.0.0.1:8080/hls/live.m3u8?ads.csid=news_PLATFORM&ads.appVersion=x"},
            "header": {"title": "Cylara News Now"}}}"""
        const val GUIDE = """[{"title": "Morning News", "startTime": "06:00", "endTime": "09:00"}]"""
    }
}
