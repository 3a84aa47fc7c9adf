/*
 * Both entry points reduce the page items to schedules, and map then merges the schedules' days
 * into one insertion-ordered map of score cards.
 */
package com.cylara.news.nbcsports.scores.utils

import com.cylara.news.nbcsports.scores.model.ScoreCard
import com.cylara.news.network.model.MediaItem2
import com.cylara.news.network.model.ScoreMeta
import com.cylara.news.network.model.ScoreScheduleItem
import com.cylara.news.news.ui.model.ListItem
import java.util.Date

/** Turns a scoreboard's schedules into score cards by day, the days in feed order. */
object ScoreMapper {
    /** A today board: the games of every league's schedule. */
    fun mapTodayScores(items: ArrayList<MediaItem2>?, meta: ScoreMeta?): HashMap<Date, ArrayList<ListItem>> =
        map(items.orEmpty().filterIsInstance<ScoreScheduleItem>())

    /** A league's board: the games of its first schedule, whose days the date strip lists. */
    fun mapScores(items: ArrayList<MediaItem2>?, meta: ScoreMeta?): HashMap<Date, ArrayList<ListItem>> =
        map(listOfNotNull(items?.firstOrNull() as? ScoreScheduleItem))

    /**
     * A day found in several schedules collects all their games under one key, in schedule order.
     * A schedule without scoresByDate adds nothing, and no schedules give an empty map.
     */
    private fun map(schedules: List<ScoreScheduleItem>): HashMap<Date, ArrayList<ListItem>> {
        // LinkedHashMap keeps the days in the order first met, and callers iterating the returned
        // HashMap still see that order.
        val scores = LinkedHashMap<Date, ArrayList<ListItem>>()
        schedules.forEach { schedule ->
            schedule.scoresByDate?.forEach { (date, games) -> scores.getOrPut(date) { ArrayList() }.addAll(games.map(::ScoreCard)) }
        }
        return scores
    }
}
