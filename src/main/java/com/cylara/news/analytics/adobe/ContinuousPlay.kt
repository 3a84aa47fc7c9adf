/*
 * Names the three ways a video can start, as reported in video analytics.
 */
package com.cylara.news.analytics.adobe

/** How a video came to play: the page's own, one picked from the list, or the next one by itself. */
enum class ContinuousPlay {
    FIRST_PLAY,
    CAROUSEL_CLICK,
    CONTINUOUS_PLAY,
}
