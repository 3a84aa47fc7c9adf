/*
 * Opens DetailActivity on a video article against a mock server that serves its related list, an
 * HLS playlist for any .m3u8 path and one audio segment. Every requested URL is recorded. The
 * tests prove which video plays by the playlist URL fetched, not by player state. Setup waits
 * until the related list is shown and the first playlist has been requested, so each test starts
 * with playback under way.
 */
package com.cylara.news.news.detail

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.cylara.news.AppStart
import com.cylara.news.NbcNews
import com.cylara.news.StartTest
import com.cylara.news.model.Article
import com.cylara.news.network.model.VideoItem
import com.cylara.news.news.detail.video.VideoDetailFragment
import com.cylara.news.startAsProxy
import com.cylara.news.stopProxy
import com.cylara.news.videoplayer.VideoPlayerTest
import com.nbcuni.nbcots.nbcdfw.android.R
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * J7: a video detail plays its video, lists the related ones, plays a tapped one, opens its page on "Read more", and
 * sends bookmarks to sign-in.
 */
@RunWith(RobolectricTestRunner::class)
class VideoDetailTest {
    private val server = MockWebServer()
    /**
     * A CopyOnWriteArrayList because the dispatcher appends from server threads while the test
     * reads on the main thread.
     */
    private val requested = CopyOnWriteArrayList<String>()
    private lateinit var controller: ActivityController<DetailActivity>

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The request target is parsed as a whole URL, since toHttpUrl rejects a bare
                // path. It is recorded with its query and matched by path alone.
                val path = request.requestLine.split(' ')[1].also { requested += it }.toHttpUrl().encodedPath
                return when {
                    path == "/videos/a/related" -> MockResponse().setBody(RELATED)
                    path.endsWith(".m3u8") -> MockResponse().setBody(VideoPlayerTest.PLAYLIST)
                    path == "/hls/seg.aac" -> MockResponse().setBody(Buffer().write(VideoPlayerTest.adtsSegment()))
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.startAsProxy()
        val app = ApplicationProvider.getApplicationContext<NbcNews>()
        app.preferenceStorage.isMockEndpoint = true
        // Id a matches the served path /videos/a/related, and the sourceId is the first playlist
        // the player asks for.
        val article = Article(id = "a", title = "Storm update", post = VideoItem(id = "a", sourceId = "$BASE/hls/a.m3u8"))
        controller = Robolectric.buildActivity(DetailActivity::class.java,
            Intent(app, DetailActivity::class.java).putExtra("args_article", article)).setup()
        await { shown("Traffic") != null && requested.any { it.startsWith("$BASE/hls/a.m3u8") } }
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server.stopProxy()
    }

    @Test
    fun aTappedRelatedVideoPlaysOpensItsPageAndBookmarkAsksToSignIn() {
        // Clicks the nearest clickable ancestor of the Traffic label, which is its related row.
        generateSequence(shown("Traffic")) { it.parent as? View }.first { it.isClickable }.performClick()
        // b.m3u8 is Traffic's sourceId, so its request shows the tapped video started.
        await { requested.any { it.startsWith("$BASE/hls/b.m3u8") } }
        assertEquals("Traffic", controller.get().findViewById<TextView>(R.id.articleTitle)!!.text.toString())
        controller.get().findViewById<View>(R.id.actionButton)!!.performClick()
        // The action button starts an activity whose data is Traffic's url from RELATED.
        assertEquals("$BASE/pages/traffic.html", shadowOf(controller.get()).nextStartedActivity.dataString)

        val fragment = detail()
        // detail() is looked up after the switch, so it is the fragment now shown; the bookmark
        // tapped is on the row at position 1.
        fragment.binding.recommendedVideos.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.bookmark)!!.performClick()
        assertEquals("Not signed in", ShadowToast.getTextOfLatestToast())
        // While signed out, the bookmark only brings up the toast and leaves the article unmarked.
        assertFalse(fragment.binding.article!!.isBookmarked)
    }

    @Test
    fun tappingTheVideoAlreadyPlayingListsItOnce() {
        val rows = detail().binding.recommendedVideos
        val count = rows.adapter!!.itemCount
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping row 0 must leave the item count unchanged.
        assertEquals(count, rows.adapter!!.itemCount)
    }

    @Test
    fun atTheEndTheNextVideoPlaysByItself() {
        // Calls the fragment's player callback with STATE_ENDED directly instead of playing the
        // clip to its end.
        detail().playerFragment!!.onPlaybackStateChanged(Player.STATE_ENDED)
        val endCard = controller.get().findViewById<View>(R.id.endVideo)!!
        assertEquals(View.VISIBLE, endCard.visibility)
        // The end card's first card names the next related video, Traffic.
        assertEquals("Traffic", endCard.findViewById<View>(R.id.firstCard)!!.findViewById<TextView>(R.id.cardView)!!.text.toString())
        // Advancing 11 seconds of main-looper time lets the end card's delayed start of the next
        // video fire without waiting in real time.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        await { requested.any { it.startsWith("$BASE/hls/b.m3u8") } }
        assertEquals("Traffic", controller.get().findViewById<TextView>(R.id.articleTitle)!!.text.toString())
    }

    private fun detail() = controller.get().supportFragmentManager.findFragmentById(R.id.detailContainer) as VideoDetailFragment

    private fun shown(text: String) = AppStart.findShown(controller.get().window.decorView, text)

    /**
     * Each poll advances the main looper by 10 ms before checking.
     */
    private fun await(condition: () -> Boolean) = StartTest.await { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); condition() }

    companion object {
        const val BASE = "http://127.0.0.1:8080"
        /**
         * Only b has a url, which the Read more check expects; c fills the second row.
         */
        const val RELATED = """[{"id": "b", "title": "Traffic", "url": "$BASE/pages/traffic.html", "post": {"id": "b", "sourceId": "$BASE/hls/b.m3u8"}},
            {"id": "c", "title": "School closings", "post": {"id": "c", "sourceId": "$BASE/hls/c.m3u8"}}]"""
    }
}
