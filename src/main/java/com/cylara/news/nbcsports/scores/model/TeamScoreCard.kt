/*
 * Holds one team's values for a score card and derives a single scoreText line from its status and
 * sport; the other members return the constructor values unchanged.
 */
package com.cylara.news.nbcsports.scores.model

class TeamScoreCard(
    private val name: String?,
    private val score: String?,
    private val logo: String?,
    private val globalId: Int,
    private val nickName: String,
    private val locale: String,
    private val result: String,
    private val wins: String?,
    private val losses: String?,
    private val ties: Int,
    private val overTimeLosses: Int,
    private val sport: String,
    private val status: String,
) {
    // Live or finished games show the score, otherwise the team record
    val scoreText: String? by lazy {
        // Example: with status "pre-game", sport "NHL", wins "10", losses "5" and overTimeLosses
        // 2, the result is "10-5-2". The sport match is case-sensitive, so "nhl" falls through to
        // "10-5".
        when (status.lowercase()) {
            "suspended",
            "in-progress",
            "final",
                -> score

            else -> when (sport) {
                "NFL" -> "${wins}-${losses}-${ties}"
                "NHL" -> "${wins}-${losses}-${overTimeLosses}"
                else -> "${wins}-${losses}"
            }
        }
    }

    /**
     * Every getter returns a private constructor value unchanged.
     */
    fun getName(): String? = name
    fun getLogo(): String? = logo
    fun getWins(): String? = wins
    fun getLosses(): String? = losses
    fun getTies(): Int = ties
    fun getOverTimeLosses(): Int = overTimeLosses
    fun getSport(): String = sport
    fun getStatus(): String = status
}
