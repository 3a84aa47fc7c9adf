/*
 * Lists playback and pre-roll milestones for video analytics, with NONE meaning no milestone.
 */
package com.cylara.news.analytics.adobe

/** A milestone of a video's playback or of its pre-roll. */
enum class VideoEvent {
    NONE,
    VIDEO_START,
    VIDEO_25_PERCENTILE,
    VIDEO_50_PERCENTILE,
    VIDEO_75_PERCENTILE,
    VIDEO_END,
    AD_START,
    AD_END,
}
