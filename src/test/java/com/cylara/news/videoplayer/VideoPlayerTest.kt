/*
 * Checks that the player view model resolves a video's stream and that ExoPlayer can play the
 * media source it builds. Every request is answered by a MockWebServer running as the app's proxy.
 * The dispatcher serves a SMIL document that names a relative HLS playlist, the playlist itself
 * and one audio segment, and returns 404 for anything else. Because the server records requests,
 * the test can then read which playlist URLs were requested and with what query. A second test
 * calls the SMIL parser directly to see how it resolves sources against the document's own
 * address.
 */
package com.cylara.news.videoplayer

import androidx.lifecycle.SavedStateHandle
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import com.cylara.news.NbcNews
import com.cylara.news.StartTest.Companion.await
import com.cylara.news.config.ConfigUtils
import com.cylara.news.network.model.VideoItem
import com.cylara.news.startAsProxy
import com.cylara.news.stopProxy
import com.cylara.news.videoplayer.smil.downloader.SmilDownloader
import com.cylara.news.videoplayer.viewmodel.PlayerFragmentViewModel
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J6: a video's stream is resolved by the player's view model (SMIL or m3u8) and played. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    private val server = MockWebServer()
    private val app = ApplicationProvider.getApplicationContext<NbcNews>()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // Routing looks only at the encoded path, so query strings such as the ad parameters
            // never change which body is served.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.url().encodedPath) {
                "/video.smil" -> MockResponse().setBody(SMIL)
                "/hls/index.m3u8" -> MockResponse().setBody(PLAYLIST)
                "/hls/seg.aac" -> MockResponse().setBody(Buffer().write(adtsSegment()))
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Paired with stopProxy in tearDown, which runs after every test, including failed ones.
        server.startAsProxy()
    }

    @After
    fun tearDown() = server.stopProxy()

    @Test
    fun smilAndM3u8VideosReachPlayback() {
        for (source in listOf("$BASE/video.smil", "$BASE/hls/index.m3u8?ads.csid=news_PLATFORM&ads.appVersion=x")) {
            // A new view model is built for each source, so smilContent starts null and the await
            // below waits for this source's result.
            val viewModel = PlayerFragmentViewModel(app, ConfigUtils(), app.preferenceStorage, SavedStateHandle())
            viewModel.updateVideo(VideoItem(id = source, sourceId = source))
            // The version string passed here is expected to reach the playlist request as
            // ads.appVersion.
            viewModel.loadSmilContent(viewModel.videoConfig, 640, 360, "8.4", null)
            await { viewModel.smilContent.value != null }
            val player = ExoPlayer.Builder(app).build()
            player.setMediaSource(viewModel.createMediaSource(app, viewModel.smilContent.value))
            player.prepare()
            // Each poll advances the main looper 10 ms so ExoPlayer's main-thread messages run.
            // The loop ends once the player reports STATE_READY.
            await { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); player.playbackState == Player.STATE_READY }
            player.release()
        }
        // requestCount covers every request since the server started, so taking that many drains
        // the queue. Filtering by path leaves one playlist request per source, in order, with the
        // SMIL's first.
        val playlistRequests = (1..server.requestCount).map { server.takeRequest().url() }.filter { it.encodedPath == "/hls/index.m3u8" }
        assertEquals(2, playlistRequests.size)
        // The m3u8 video's ad macros are filled in; the SMIL's stream is used as the document names it.
        assertEquals("news_mobileandroid", playlistRequests[1].queryParameter("ads.csid"))
        assertEquals("8.4", playlistRequests[1].queryParameter("ads.appVersion"))
        assertTrue(playlistRequests[0].query == null)
    }

    @Test
    fun smilNamesTheStreamAndSubtitlesRelativeToItsAddress() {
        // The ref's absolute src is expected to win over the later relative video. The
        // textstream's ../ is resolved against the SMIL's /videos/ directory, giving /cc/en.vtt at
        // the host root.
        val smil = """<smil><body><seq><ref src="https://cdn.test/a/master.m3u8"/><video src="other.m3u8"/>
            <textstream src="../cc/en.vtt" type="text/vtt" lang="en"/></seq></body></smil>"""
        val document = SmilDownloader.parse(smil.reader(), "http://127.0.0.1:8080/videos/clip.smil")
        assertEquals("https://cdn.test/a/master.m3u8", document.sequence?.url)
        assertEquals("http://127.0.0.1:8080/cc/en.vtt", document.subtitles!!.single().url)
        assertEquals("en", document.subtitles!!.single().language)
        // A seq with no media element gives a null sequence rather than an error.
        assertEquals(null, SmilDownloader.parse("<smil><body><seq/></body></smil>".reader(), BASE).sequence)
    }

    companion object {
        const val BASE = "http://127.0.0.1:8080"
        const val SMIL = """<smil><body><seq><video src="hls/index.m3u8" title="Clip"/></seq></body></smil>"""
        const val PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:1.0,\nseg.aac\n#EXT-X-ENDLIST\n"

        /** The absolute URL a request to the proxy asked for. */
        fun RecordedRequest.url() = requestLine.split(' ')[1].toHttpUrl()

        /** A second of ADTS frames (AAC LC, 44.1 kHz, mono) with empty payloads. */
        fun adtsSegment(): ByteArray {
            // length equals the frame's byte count of nine entries and is written into the frame
            // by the shifts on the next line.
            val length = 9
            val frame = byteArrayOf(0xFF.toByte(), 0xF1.toByte(), 0x50, 0x40, (length shr 3).toByte(), ((length and 7) shl 5 or 0x1F).toByte(), 0xFC.toByte(), 0x21, 0x00)
            // The frame is repeated 43 times, 387 bytes in all, and each index is filled from
            // frame[index % 9].
            return ByteArray(frame.size * 43) { frame[it % frame.size] }
        }
    }
}
