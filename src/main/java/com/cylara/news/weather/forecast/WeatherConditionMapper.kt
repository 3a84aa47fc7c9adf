/*
 * Turns a textual icon code into one of five condition groups that decide which weather icon is
 * shown.
 */
package com.cylara.news.weather.forecast

import android.content.Context

/** Groups the weather icon codes (0–47) into conditions: 0 clear, 1 cloudy, 2 rain, 3 snow, 4 storms. */
object WeatherConditionMapper {
    /**
     * Non-numeric text and unlisted codes fall to 0. For example, "27" gives 1 and "abc" gives 0.
     */
    fun getConditionCode(context: Context, iconCode: String): Int = when (iconCode.toIntOrNull()) {
        in 26..30, 19, 20, 21, 22 -> 1
        in 9..12, 39, 40, 45 -> 2
        in 5..8, in 13..18, 25, 41, 42, 43, 46 -> 3
        in 0..4, 37, 38, 47 -> 4
        else -> 0
    }
}
