package com.cylara.news.weather.forecast.video

import android.content.Context
import com.cylara.news.network.model.VideoItem

/** The weather video card: the video's title and thumbnail. */
class WeatherVideoViewModel(context: Context, val video: VideoItem) {
    val title: String = video.title.orEmpty()
    val thumbnailUrl: String? = video.image?.url
}
