package com.cylara.news.network.model

import kotlinx.serialization.Serializable

/** One game of a scoreboard: both teams' lines, its status ("pre-game", "in-progress", "final", …) and start time. */
@Serializable
data class Game(
    val sport: String = "",
    val status: String = "",
    val note: String? = null,
    /** Start time, in milliseconds since the epoch. */
    val startTime: Long = 0L,
    val homeTeamName: String? = null,
    val homeTeamNickName: String = "",
    val homeTeamLocale: String = "",
    val homeTeamGlobalId: Int = 0,
    val homeTeamLogo: String? = null,
    val homeTeamScore: String? = null,
    val homeTeamResult: String = "",
    val homeTeamWins: String? = null,
    val homeTeamLosses: String? = null,
    val homeTeamTies: Int = 0,
    val homeTeamOverTimeLosses: Int = 0,
    val awayTeamName: String? = null,
    val awayTeamNickName: String = "",
    val awayTeamLocale: String = "",
    val awayTeamGlobalId: Int = 0,
    val awayTeamLogo: String? = null,
    val awayTeamScore: String? = null,
    val awayTeamResult: String = "",
    val awayTeamWins: String? = null,
    val awayTeamLosses: String? = null,
    val awayTeamTies: Int = 0,
    val awayTeamOverTimeLosses: Int = 0,
)
