/*
 * Names the player a video plays in; the weather player is the only one.
 */
package com.cylara.news.analytics.adobe

/** Which of the app's players a video plays in. */
enum class VideoPlayerType {
    WEATHER_PLAYER,
}
