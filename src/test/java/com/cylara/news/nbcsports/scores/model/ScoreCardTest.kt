/*
 * Builds ScoreCard from a Game whose home side has fixed numbers. It checks which of them each
 * status and sport shows, when the home team counts as the winner, and how the status text and the
 * pre-game note are chosen.
 */
package com.cylara.news.nbcsports.scores.model

import com.cylara.news.network.model.Game
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules a score card shows by: score or record, winner, status. */
class ScoreCardTest {
    /**
     * Home score 3 and a record of 10 wins, 5 losses, 1 tie and 2 overtime losses, so each
     * expected string shows which fields a rule picked.
     */
    private fun card(status: String, sport: String = "NBA", homeResult: String = "", note: String? = null) = ScoreCard(
        Game(sport = sport, status = status, note = note, homeTeamScore = "3", homeTeamResult = homeResult,
            homeTeamWins = "10", homeTeamLosses = "5", homeTeamTies = 1, homeTeamOverTimeLosses = 2)
    )

    @Test
    fun liveAndFinalGamesShowTheScoreOthersTheRecordOfTheirSport() {
        listOf("in-progress", "Final", "suspended").forEach { assertEquals("3", card(it).homeTeam.scoreText) }
        // NFL appends ties and NHL appends overtime losses, while lowercase nhl gets only wins and
        // losses, so the sport name is matched exactly.
        assertEquals("10-5-1", card("pre-game", "NFL").homeTeam.scoreText)
        assertEquals("10-5-2", card("pre-game", "NHL").homeTeam.scoreText)
        assertEquals("10-5", card("postponed", "nhl").homeTeam.scoreText)
    }

    @Test
    fun onlyAnExactWinMarksTheWinner() {
        assertTrue(card("final", homeResult = "Win").homeWon)
        // Lowercase win does not count, and a home win never marks the away side.
        assertFalse(card("final", homeResult = "win").homeWon)
        assertFalse(card("final", homeResult = "Win").awayWon)
    }

    @Test
    fun knownStatusesShowAsGivenOthersAsDashesAndOnlyPreGameShowsItsNote() {
        assertEquals("In-Progress", card("In-Progress").getDisplayStatus())
        assertEquals("---", card("halftime").getDisplayStatus())
        assertEquals("---", card("").getDisplayStatus())
        assertTrue(card("pre-game", note = "National broadcast").isPreGameWithNote())
        // Pre-game is matched exactly: a capitalised status, an empty note or any other status all
        // give false.
        assertFalse(card("Pre-Game", note = "National broadcast").isPreGameWithNote())
        assertFalse(card("pre-game", note = "").isPreGameWithNote())
        assertFalse(card("final", note = "National broadcast").isPreGameWithNote())
    }
}
