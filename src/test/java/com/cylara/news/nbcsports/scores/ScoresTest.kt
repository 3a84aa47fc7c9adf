/*
 * Runs HomeActivity against a mock server that serves a config with NBA and NHL under Scores, plus
 * an NHL board keyed by yesterday, today and tomorrow relative to the run. A deep link opens the
 * NHL tab. The test then checks that pull-to-refresh refetches, what each day shows and which side
 * gets the winner mark, and that the same link reselects NHL after another sport was picked. Every
 * wait polls by advancing the main looper in 10 ms steps.
 */
package com.cylara.news.nbcsports.scores

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.cylara.news.AppStart
import com.cylara.news.HomeActivity
import com.cylara.news.NbcNews
import com.cylara.news.StartTest
import com.cylara.news.startAsProxy
import com.cylara.news.stopProxy
import com.google.android.material.tabs.TabLayout
import com.nbcuni.nbcots.nbcdfw.android.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/** J12: the Scores tab shows a sport's scoreboard by day, its sport tab chosen by a deep link. */
@RunWith(RobolectricTestRunner::class)
class ScoresTest {
    private val server = MockWebServer()
    private lateinit var controller: ActivityController<HomeActivity>

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server.stopProxy()
    }

    @Test
    fun deepLinkSelectsItsSportWhoseDaysShowTheirGames() {
        server.dispatcher = object : Dispatcher() {
            // The trailing space ends each match at the space before the protocol in the request
            // line, so only those exact paths are served and the NBA board gets a 404.
            override fun dispatch(request: RecordedRequest) = when {
                "/config.json " in request.requestLine -> MockResponse().setBody(CONFIG)
                "/scores/nhl " in request.requestLine -> MockResponse().setBody(board())
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Started only once the dispatcher is in place, so the app's first requests already get
        // these answers.
        server.startAsProxy()
        val app = ApplicationProvider.getApplicationContext<NbcNews>()
        app.preferenceStorage.isMockEndpoint = true
        app.preferenceStorage.setOnboardingCompleted(true)
        controller = Robolectric.buildActivity(HomeActivity::class.java, link("cylaranews://tab/scores/nhl")).setup()

        awaitShown("Colorado")
        val tabs = controller.get().findViewById<TabLayout>(R.id.tabs)!!
        // NHL is the second item under Scores in CONFIG, hence index 1.
        assertEquals(1, tabs.selectedTabPosition)

        // A pull on the shown board fetches it again and ends the spinner (the pull's animation does not run here,
        // so the test does what the widget does at its end: spinner on, then its listener).
        val swipe = generateSequence(shown("Colorado")) { it.parent as? View }.filterIsInstance<SwipeRefreshLayout>().first()
        // Counting requests first lets the wait below tell a new fetch from the initial one.
        val fetched = server.requestCount
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        StartTest.await { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); server.requestCount > fetched && !swipe.isRefreshing }

        // day(-1) renders yesterday as M/d, e.g. 3/14 when today is 3/15, and that is the label
        // tapped to open the day; Chicago at Dallas is its only game.
        tap(day(-1))
        awaitShown("Chicago")
        // Climbs from the Dallas label to the first ancestor holding awayWinner, which is the
        // game's card.
        val card = generateSequence(shown("Dallas")) { it.parent as? View }.first { it.findViewById<View>(R.id.awayWinner) != null }
        // Only homeTeamResult is Win in the board, so the away mark is hidden and the home one is
        // shown.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.awayWinner, R.id.homeWinner).map { card.findViewById<View>(it)!!.visibility })

        tap(day(1))
        // Tomorrow's list is empty, so that day shows the no-scores text.
        awaitShown(app.getString(R.string.no_scores_available))

        tap("NBA")
        // newIntent delivers the link to the running activity, which must move the tab back from
        // NBA to NHL.
        controller.newIntent(link("cylaranews://tab/scores/nhl"))
        StartTest.await { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); tabs.selectedTabPosition == 1 }
    }

    private fun link(uri: String) = Intent(ApplicationProvider.getApplicationContext(), HomeActivity::class.java)
        .setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri))

    private fun shown(text: String) = AppStart.findShown(controller.get().window.decorView, text)

    private fun awaitShown(text: String) = StartTest.await { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); shown(text) != null }

    private fun tap(text: String) = generateSequence(shown(text)!!) { it.parent as? View }.first { it.isClickable }.performClick()

    /**
     * Calendar.add rolls over month and year, so offsets stay correct at month ends. M/d gives the
     * day labels and yyyy-MM-dd gives the board's keys.
     */
    private fun day(offset: Int, pattern: String = "M/d"): String = SimpleDateFormat(pattern, Locale.US)
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }.time)

    private fun board() = """{"itemPage": {"items": [{"type": "scoreSchedule", "scoresByDate": {
        "${day(-1, "yyyy-MM-dd")}": [{"sport": "NHL", "status": "final", "awayTeamName": "Chicago", "awayTeamScore": "2",
            "homeTeamName": "Dallas", "homeTeamScore": "3", "homeTeamResult": "Win"}],
        "${day(0, "yyyy-MM-dd")}": [{"sport": "NHL", "status": "pre-game", "awayTeamName": "Colorado", "homeTeamName": "St. Louis"}],
        "${day(1, "yyyy-MM-dd")}": []}}]}}"""

    companion object {
        const val CONFIG = """{"tabBarItems": [{"title": "Scores", "url": "cylaranews://tab/scores", "items": [
            {"title": "NBA", "url": "http://127.0.0.1:8080/scores/nba"}, {"title": "NHL", "url": "http://127.0.0.1:8080/scores/nhl"}]}]}"""
    }
}
