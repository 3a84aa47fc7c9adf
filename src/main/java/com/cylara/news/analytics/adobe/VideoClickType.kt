/*
 * Lists the video player controls that an analytics click event can report the user pressing.
 */
package com.cylara.news.analytics.adobe

/** A control of the video player the user used. */
enum class VideoClickType {
    FULL_SCREEN,
    COLLAPSE_SCREEN,
    PLAY,
    PAUSE,
    MENU,
    MUTE,
    CLOSED_CAPTION,
    PIP,
    PIP_X,
    PIP_OFF,
}
