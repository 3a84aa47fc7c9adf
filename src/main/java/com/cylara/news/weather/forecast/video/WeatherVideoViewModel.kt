/*
 * Exposes a video's title for its card, and a missing title is shown as empty text.
 */
package com.cylara.news.weather.forecast.video

import android.content.Context
import com.cylara.news.network.model.VideoItem

/** The weather video card: the video's title. */
class WeatherVideoViewModel(context: Context, video: VideoItem) {
    val title: String = video.title.orEmpty()
}
