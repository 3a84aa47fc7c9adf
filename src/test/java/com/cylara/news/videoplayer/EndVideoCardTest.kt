/*
 * Drives the video end card inflated from the player layout inside a Robolectric activity. Two
 * articles are bound, and a listener records each callback as a string in events. JUnit builds a
 * new instance for each test, so every test starts with a fresh card that is already visible with
 * its countdown running. The first test checks how the cards are bound and how the timer behaves
 * on the main looper's fake clock. The second checks that each control reaches the listener, in
 * click order.
 */
package com.cylara.news.videoplayer

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.cylara.news.home.databinding.FragmentPlayerBinding
import com.cylara.news.model.Article
import com.cylara.news.news.ui.atoms.EndVideoCardLayout
import com.nbcuni.nbcots.nbcdfw.android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The end card after a video: the next videos, the countdown, and next, cancel and close. */
@RunWith(RobolectricTestRunner::class)
class EndVideoCardTest {
    /**
     * Callback log shared by the listener and the assertions. It is compared as an ordered list,
     * so any extra or reordered callback fails a test.
     */
    private val events = mutableListOf<String>()
    /**
     * Only the endVideo view of the binding is kept. The activity just supplies a themed inflater,
     * and with a null parent and attach false the binding is never added to it.
     */
    private val endCard: EndVideoCardLayout = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().let {
        FragmentPlayerBinding.inflate(LayoutInflater.from(it), null, false).endVideo
    }.apply {
        setArticles(listOf(Article(id = "b", title = "Storm update"), Article(id = "c", title = "Traffic")))
        setOnEndCardItemListener(object : EndVideoCardLayout.EndCardItemListener {
            override fun onPlayRequested() { events += "play" }
            override fun onCloseRequested() { events += "close" }
            override fun onTimerFinished() { events += "finished" }
            override fun onArticleSelected(article: Article) { events += article.id }
        })
        visibility = View.VISIBLE
        // The countdown is started in the initializer, so it is already running when a test
        // begins. The tests advance it with ShadowLooper's fake clock rather than real time.
        toggleTimer(true)
    }

    /**
     * Each card slot is a container whose title sits in a child with id cardView, so the lookup
     * finds the slot first and then the title.
     */
    private fun text(id: Int) = endCard.findViewById<View>(id)!!.findViewById<TextView>(R.id.cardView)!!.text.toString()

    @Test
    fun showsTheNextVideosAndCountsDownToTheNext() {
        assertEquals("Storm update", text(R.id.firstCard))
        assertEquals("Traffic", text(R.id.secondCard))
        assertEquals(View.GONE, endCard.findViewById<View>(R.id.thirdCard)!!.visibility)
        // A longer list after it shows the hidden card again, and a list of five binds as many cards as there are.
        val longer = listOf("b", "c", "d", "e", "f").map { Article(id = it, title = "Video $it") }
        endCard.setArticles(longer)
        assertEquals(View.VISIBLE, endCard.findViewById<View>(R.id.thirdCard)!!.visibility)
        assertEquals("Video d", text(R.id.thirdCard))
        // After 1.5 s of fake time the label is expected to read 9. The further 10 s runs the
        // countdown out, which fires onTimerFinished once and hides the whole card.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertEquals("9", endCard.findViewById<TextView>(R.id.timerText)!!.text.toString())
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(listOf("finished"), events)
        assertEquals(View.GONE, endCard.visibility)
    }

    @Test
    fun nextCancelCloseAndACardEachTellTheListener() {
        // Next is clicked before the clock is moved 11 s, well past the countdown.
        endCard.findViewById<View>(R.id.playIcon)!!.performClick()
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        // Cancel and close both report onCloseRequested, hence the two "close" entries in the log.
        endCard.findViewById<View>(R.id.cancelButton)!!.performClick()
        endCard.findViewById<View>(R.id.closeIcon)!!.performClick()
        // Clicking the second slot's cardView selects its article, which is "c".
        endCard.findViewById<View>(R.id.secondCard)!!.findViewById<View>(R.id.cardView)!!.performClick()
        // Next stopped the countdown, so it never finished.
        assertEquals(listOf("play", "close", "close", "c"), events)
    }
}
