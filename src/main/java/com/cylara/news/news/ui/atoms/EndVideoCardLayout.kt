/*
 * Shows an end-of-video panel of up to four recommended articles with a ten-second countdown,
 * inflated into this ConstraintLayout. setArticles wraps each article in an EndCardModel, binds
 * that many card slots and hides the rest, and the card click handlers later read the same list by
 * index. toggleTimer runs a CountDownTimer whose ticks write the seconds left to both timer texts;
 * when it finishes, the whole view is hidden and the item listener is told. Every play or card
 * click stops the countdown first, and constraints are reloaded from a layout resource when
 * fullscreen or the configuration changes.
 */
package com.cylara.news.news.ui.atoms

import android.content.Context
import android.content.res.Configuration
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.cylara.news.core.extensions.dpToPx
import com.cylara.news.core.extensions.isTablet
import com.cylara.news.home.databinding.EndVideoCardBinding
import com.cylara.news.model.Article
import com.cylara.news.news.ui.model.EndCardModel
import com.cylara.news.ui.model.ListItemModel
import com.nbcuni.nbcots.nbcdfw.android.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.math.ceil

class EndVideoCardLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    // Binding
    private val binding: EndVideoCardBinding =
        EndVideoCardBinding.inflate(LayoutInflater.from(context), this, true)
    // State
    private var endCards: ArrayList<EndCardModel> = arrayListOf()
    private var timer: CountDownTimer? = null
    /**
     * Set true on each tick and false on stop or finish, and setTimerRunning can overwrite it;
     * while true, toggleTimer(true) does nothing.
     */
    private var timerRunning = false
    private var endCardListener: EndCardItemListener? = null
    private var dismissListener: DismissListener? = null
    /**
     * Last value passed to setFullscreen, kept for showFlyout and for reapplying the layout after
     * a configuration change.
     */
    private var fullscreen = false
    companion object

    // Listeners
    interface DismissListener {
        fun onDismiss()
    }

    /**
     * Each card click reports the Article at that card's position in the list.
     */
    interface EndCardItemListener {
        fun onPlayRequested()
        fun onCloseRequested()
        fun onTimerFinished()
        fun onArticleSelected(article: Article)
    }

    /**
     * Precondition: the list is non-empty and every item is an Article, because each item is cast
     * and endCards[0] is read without a check. Example: three articles fill slots one to three and
     * hide the fourth.
     */
    fun setArticles(articles: List<ListItemModel>) {
        endCards = arrayListOf()
        articles.forEachIndexed { index, recommendation ->
            val endCard = EndCardModel().apply {
                article = recommendation as Article
                isFirst = index == 0 
            }
            endCards.add(endCard)
        }
        binding.endCard = endCards[0]
        // firstCard, fourthCard, placeholder and firstCardButton are nullable bindings that exist
        // only in some layout variants, so calls on them are skipped where the view is absent.
        binding.firstCard?.bind(endCards[0])
        // Cards an earlier, shorter list hid are shown again before this list hides its own.
        binding.fourthCard?.root?.visibility = VISIBLE
        binding.thirdCard.root.visibility = VISIBLE
        binding.secondCard.root.visibility = VISIBLE
        binding.placeholder?.visibility = VISIBLE
        // Counts above four bind the first four cards.
        when (endCards.size.coerceAtMost(4)) {
            4 -> {
                binding.fourthCard?.bind(endCards[3])
                binding.thirdCard.bind(endCards[2])
                binding.secondCard.bind(endCards[1])
            }
            3 -> {
                binding.fourthCard?.root?.visibility = GONE
                binding.thirdCard.bind(endCards[2])
                binding.secondCard.bind(endCards[1])
            }
            2 -> {
                binding.fourthCard?.root?.visibility = GONE
                binding.thirdCard.root.visibility = GONE
                binding.secondCard.bind(endCards[1])
            }
            1 -> {
                binding.fourthCard?.root?.visibility = GONE
                binding.thirdCard.root.visibility = GONE
                binding.secondCard.root.visibility = GONE
                // The placeholder is hidden only for a single article.
                binding.placeholder?.visibility = GONE
            }
        }
    }

    fun isTablet(): Boolean {
        return context.isTablet()
    }

    fun isTimerRunning(): Boolean {
        return timerRunning
    }

    /**
     * Reapplies the constraints with the stored flag, so rotation adds or drops the fullscreen
     * portrait margins; phones always get the regular layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyLayout(fullscreen)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding.playIcon.setOnClickListener(this)
        binding.closeIcon.setOnClickListener(this)
        binding.cancelButton.setOnClickListener(this)
        binding.firstCard?.cardView?.setOnClickListener(this::onFirstCardClick)
        binding.secondCard.cardView.setOnClickListener(this::onSecondCardClick)
        binding.thirdCard.cardView.setOnClickListener(this::onThirdCardClick)
        binding.firstCardButton?.setOnClickListener(this::onFirstCardButtonClick)
        binding.fourthCard?.cardView?.setOnClickListener(this::onFourthCardClick)
    }

    /**
     * Play stops the countdown before asking for playback, and close or cancel notify the dismiss
     * listener before the item listener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.playIcon -> {
                toggleTimer(false)
                endCardListener?.onPlayRequested()
            }
            R.id.closeIcon, R.id.cancelButton -> {
                dismissListener?.onDismiss()
                endCardListener?.onCloseRequested()
            }
        }
    }

    fun setOnDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }

    fun setOnEndCardItemListener(listener: EndCardItemListener?) {
        endCardListener = listener
    }

    fun setTimerRunning(timerState: Boolean) {
        timerRunning = timerState
    }

    /**
     * A start request is ignored while timerRunning is true, and a stop always clears the flag and
     * cancels any timer.
     */
    fun toggleTimer(start: Boolean) {
        if (timerRunning && start) {
            return
        }
        if (start) {
            // onTick gets the milliseconds left, which are rounded up to whole seconds, so 9990 ms
            // shows 10 and 1200 ms shows 2.
            timer = object : CountDownTimer(10000, 1000) {
                override fun onTick(millis: Long) {
                    timerRunning = true
                    updateTimer(ceil(millis / 1000.0).toInt())
                }
                override fun onFinish() {
                    timerRunning = false
                    timer?.cancel()
                    // Hides this whole layout, not just the timer, before reporting the finish.
                    visibility = GONE
                    endCardListener?.onTimerFinished()
                }
            }.start()
        } else {
            timerRunning = false
            timer?.cancel()
        }
    }

    /**
     * The panel shrinks to the small timer only when show is true outside fullscreen; show=true
     * with fullscreen=true keeps the container visible and the flyout hidden.
     */
    fun showFlyout(show: Boolean) {
        binding.container.visibility = if (show && !fullscreen) GONE else VISIBLE
        binding.flyoutTimer.visibility = if (show && !fullscreen) VISIBLE else GONE
    }

    /**
     * The flag is stored on every device, but only tablets reload constraints here, because on a
     * phone applyLayout always picks the regular layout.
     */
    fun setFullscreen(fullscreen: Boolean) {
        this.fullscreen = fullscreen
        if (isTablet().not()) {
            return
        }
        applyLayout(fullscreen)
    }

    fun applyLayout(fullscreen: Boolean) {
        val layoutResId = if (fullscreen && isTablet())
            R.layout.layout_video_end_card_fullscreen
        else
            R.layout.layout_video_end_card

        val constraintSet = ConstraintSet()
        constraintSet.load(context, layoutResId)
        // Tablet fullscreen in portrait also insets the container by 24dp and the close icon by
        // 28dp on every side.
        if (fullscreen && isTablet() && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            constraintSet.setMargin(binding.container.id, ConstraintSet.TOP, 24.dpToPx())
            constraintSet.setMargin(binding.container.id, ConstraintSet.START, 24.dpToPx())
            constraintSet.setMargin(binding.container.id, ConstraintSet.END, 24.dpToPx())
            constraintSet.setMargin(binding.container.id, ConstraintSet.BOTTOM, 24.dpToPx())
            constraintSet.setMargin(binding.closeIcon.id, ConstraintSet.TOP, 28.dpToPx())
            constraintSet.setMargin(binding.closeIcon.id, ConstraintSet.START, 28.dpToPx())
            constraintSet.setMargin(binding.closeIcon.id, ConstraintSet.END, 28.dpToPx())
            constraintSet.setMargin(binding.closeIcon.id, ConstraintSet.BOTTOM, 28.dpToPx())
        }
        constraintSet.applyTo(binding.constraintRoot)
    }

    /**
     * Each card handler stops the countdown, then reports the card's article with a non-null
     * assertion.
     */
    private fun onFirstCardClick(view: View) {
        toggleTimer(false)
        endCardListener?.onArticleSelected(endCards[0].article!!)
    }

    private fun onSecondCardClick(view: View) {
        toggleTimer(false)
        endCardListener?.onArticleSelected(endCards[1].article!!)
    }

    private fun onThirdCardClick(view: View) {
        toggleTimer(false)
        endCardListener?.onArticleSelected(endCards[2].article!!)
    }

    private fun onFirstCardButtonClick(view: View) {
        toggleTimer(false)
        endCardListener?.onArticleSelected(endCards[0].article!!)
    }

    private fun onFourthCardClick(view: View) {
        toggleTimer(false)
        endCardListener?.onArticleSelected(endCards[3].article!!)
    }

    /**
     * Writes the same number to the panel timer and the flyout timer, through a coroutine on a new
     * main-thread scope.
     */
    fun updateTimer(seconds: Int) {
        MainScope().launch {
            binding.timerText.text = seconds.toString()
            binding.flyoutTimer.text = seconds.toString()
        }
    }
}
