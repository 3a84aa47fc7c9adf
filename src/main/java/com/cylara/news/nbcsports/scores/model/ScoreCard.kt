/*
 * Wraps one Game as a list item for the score-card layout and derives display values from its
 * fields. Two TeamScoreCard instances are built lazily from the home and away fields, and each
 * gets the shared sport and status so it can choose between showing a score and showing a record.
 * The status helpers compare the raw status string in different ways: getDisplayStatus ignores
 * case, while isPreGame needs an exact match.
 */
package com.cylara.news.nbcsports.scores.model

import com.cylara.news.network.model.Game
import com.cylara.news.news.ui.model.ListItem
import com.cylara.news.utils.toFormattedTime
import com.nbcuni.nbcots.nbcdfw.android.R

class ScoreCard(private val game: Game) : ListItem {

    /**
     * True only when the result is exactly "Win"; any other value, including "win" or null, gives
     * false.
     */
    val awayWon: Boolean = game.awayTeamResult == "Win"
    val homeWon: Boolean = game.homeTeamResult == "Win"

    /**
     * Built on first access and then cached, so later reads return the same instance.
     */
    val homeTeam: TeamScoreCard by lazy {
        TeamScoreCard(
                name = game.homeTeamName,
                score = game.homeTeamScore,
                logo = game.homeTeamLogo,
                globalId = game.homeTeamGlobalId,
                nickName = game.homeTeamNickName,
                locale = game.homeTeamLocale,
                result = game.homeTeamResult,
                wins = game.homeTeamWins,
                losses = game.homeTeamLosses,
                ties = game.homeTeamTies,
                overTimeLosses = game.homeTeamOverTimeLosses,
                sport = game.sport,
                status = game.status,
        )
    }
    val awayTeam: TeamScoreCard by lazy {
        TeamScoreCard(
                name = game.awayTeamName,
                score = game.awayTeamScore,
                logo = game.awayTeamLogo,
                globalId = game.awayTeamGlobalId,
                nickName = game.awayTeamNickName,
                locale = game.awayTeamLocale,
                result = game.awayTeamResult,
                wins = game.awayTeamWins,
                losses = game.awayTeamLosses,
                ties = game.awayTeamTies,
                overTimeLosses = game.awayTeamOverTimeLosses,
                sport = game.sport,
                status = game.status,
        )
    }

    /**
     * The start time is formatted once, on first read, and the result is kept.
     */
    val startTime: String by lazy {
        game.startTime.toFormattedTime()
    }

    override val viewType: Int
        get() = 19
    override val layoutId: Int
        get() = R.layout.layout_score_card

    /**
     * The match ignores case, but the original text is returned: "Final" comes back as "Final",
     * and a status outside this list, such as "halftime", shows as "---".
     */
    fun getDisplayStatus(): String = when (game.status.lowercase()) {
        "suspended",
        "pre-game",
        "in-progress",
        "final",
        "cancelled",
        "postponed",
        "delayed",
        -> game.status

        else -> "---"
    }

    /**
     * This is a case-sensitive exact match, so "Pre-Game" gives false here even though
     * getDisplayStatus accepts it.
     */
    fun isPreGame(): Boolean = game.status == "pre-game"

    // An empty note is treated as no note
    fun getNote(): String? = game.note?.takeIf { it.isNotEmpty() }

    /**
     * True only when the status is exactly "pre-game" and the note is non-null and non-empty.
     */
    fun isPreGameWithNote(): Boolean = isPreGame() && (getNote()?.isNotEmpty() ?: false)

    override fun toString(): String {
        return "${game.homeTeamName} vs ${game.awayTeamName}"
    }
}
