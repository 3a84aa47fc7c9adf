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

/** J6: a video's stream is resolved by the player's view model (SMIL or m3u8) and played. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    private val server = MockWebServer()
    private val app = ApplicationProvider.getApplicationContext<NbcNews>()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path!!.substringAfter(":8080").substringBefore("?")) {
                "/video.smil" -> MockResponse().setBody(SMIL)
                "/hls/index.m3u8" -> MockResponse().setBody(PLAYLIST)
                "/hls/seg.aac" -> MockResponse().setBody(Buffer().write(adtsSegment()))
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.startAsProxy()
    }

    @After
    fun tearDown() = server.stopProxy()

    @Test
    fun smilAndM3u8VideosReachPlayback() {
        for (source in listOf("$BASE/video.smil", "$BASE/hls/index.m3u8?ads.csid=news_PLATFORM&ads.appVersion=x")) {
            val viewModel = PlayerFragmentViewModel(app, ConfigUtils(), app.preferenceStorage, SavedStateHandle())
            viewModel.updateVideo(VideoItem(id = source, sourceId = source))
            viewModel.loadSmilContent(viewModel.videoConfig, 640, 360, "8.4", null)
            timber.log.Timber.plant(object : timber.log.Timber.DebugTree() { override fun log(p: Int, t: String?, m: String, e: Throwable?) { println("TIMBER $m $e") } }); runCatching { await { viewModel.smilContent.value != null } }.onFailure { println("DBG2 reqs=${server.requestCount}"); throw it }
            val player = ExoPlayer.Builder(app).build()
            player.setMediaSource(viewModel.createMediaSource2(app, viewModel.smilContent.value))
            player.prepare()
            runCatching { await { player.playbackState == Player.STATE_READY } }.onFailure { println("DBG state=${player.playbackState} err=${player.playerError} seq=${viewModel.smilContent.value?.sequence?.url} reqs=${server.requestCount}"); player.playerError?.printStackTrace(); throw it }
            player.release()
        }
        val playlistRequests = (1..server.requestCount).map { server.takeRequest().path!!.toHttpUrl() }.filter { it.encodedPath == "/hls/index.m3u8" }
        assertEquals(2, playlistRequests.size)
        // The m3u8 video's ad macros are filled in; the SMIL's stream is used as the document names it.
        assertEquals("news_mobileandroid", playlistRequests[1].queryParameter("ads.csid"))
        assertEquals("8.4", playlistRequests[1].queryParameter("ads.appVersion"))
        assertTrue(playlistRequests[0].query == null)
    }

    companion object {
        const val BASE = "http://127.0.0.1:8080"
        const val SMIL = """<smil><body><seq><video src="hls/index.m3u8" title="Clip"/>
            <textstream src="captions.vtt" type="text/vtt" lang="en"/></seq></body></smil>"""
        const val PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:1.0,\nseg.aac\n#EXT-X-ENDLIST\n"

        /** A second of ADTS frames (AAC LC, 44.1 kHz, mono) with empty payloads. */
        fun adtsSegment(): ByteArray {
            val length = 9
            val frame = byteArrayOf(0xFF.toByte(), 0xF1.toByte(), 0x50, 0x40, (length shr 3).toByte(), ((length and 7) shl 5 or 0x1F).toByte(), 0xFC.toByte(), 0x21, 0x00)
            return ByteArray(frame.size * 43) { frame[it % frame.size] }
        }
    }
}
