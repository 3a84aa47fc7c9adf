/*
 * Binds one score card and keeps its views in step with the game assigned to scoreCard. Every
 * assignment rewrites all team names, scores, status, start time and note, and recomputes which
 * winner marks and optional lines are visible. The views are private, so this setter is the only
 * way callers change what the card shows.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import com.cylara.news.nbcsports.scores.model.ScoreCard
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/layout_score_card; its variable [scoreCard] is the game shown. */
class LayoutScoreCardBinding private constructor(
    private val rootView: View,
    private val awayName: TextView,
    private val awayScore: TextView,
    private val awayWinner: View,
    private val homeName: TextView,
    private val homeScore: TextView,
    private val homeWinner: View,
    private val status: TextView,
    private val startTime: TextView,
    private val note: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    var scoreCard: ScoreCard? = null
        set(value) {
            field = value
            // Assigning null sets every text to null, which clears it, and hides all four toggled
            // views.
            awayName.text = value?.awayTeam?.getName()
            awayScore.text = value?.awayTeam?.scoreText
            // isVisible set to false means GONE. awayWon must be exactly true, so a null card or a
            // null flag hides the mark. For a 3–1 final with awayWon true and homeWon false, only
            // the away mark shows.
            awayWinner.isVisible = value?.awayWon == true
            homeName.text = value?.homeTeam?.getName()
            homeScore.text = value?.homeTeam?.scoreText
            homeWinner.isVisible = value?.homeWon == true
            status.text = value?.getDisplayStatus()
            startTime.text = value?.startTime
            // The start time shows only when isPreGame is true. The note shows only when
            // isPreGameWithNote is true, so a pre-game card without a note shows the time alone.
            startTime.isVisible = value?.isPreGame() == true
            note.text = value?.getNote()
            note.isVisible = value?.isPreGameWithNote() == true
        }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutScoreCardBinding {
            val root = inflater.inflate(R.layout.layout_score_card, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = LayoutScoreCardBinding(
            view, ViewCompat.requireViewById(view, R.id.awayName), ViewCompat.requireViewById(view, R.id.awayScore),
            ViewCompat.requireViewById(view, R.id.awayWinner), ViewCompat.requireViewById(view, R.id.homeName),
            ViewCompat.requireViewById(view, R.id.homeScore), ViewCompat.requireViewById(view, R.id.homeWinner),
            ViewCompat.requireViewById(view, R.id.status), ViewCompat.requireViewById(view, R.id.startTime),
            ViewCompat.requireViewById(view, R.id.note),
        )
    }
}
