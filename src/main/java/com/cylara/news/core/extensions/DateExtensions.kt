package com.cylara.news.core.extensions

import java.util.Calendar
import java.util.Date

/** Today, at local midnight, as the days of a scoreboard are. */
fun getCurrentDate(): Date = Calendar.getInstance().apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.time
