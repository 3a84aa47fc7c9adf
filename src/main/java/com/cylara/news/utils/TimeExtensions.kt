package com.cylara.news.utils

import java.text.DateFormat
import java.util.Date

/** A time in milliseconds since the epoch as the device shows a time of day, e.g. "7:30 PM". */
fun Long.toFormattedTime(): String = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(this))
