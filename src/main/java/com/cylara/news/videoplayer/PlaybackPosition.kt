/*
 * Near means under a second apart, e.g. 4,500 and 5,400 (900 ms).
 */
package com.cylara.news.videoplayer

import kotlin.math.abs

/** Playback positions closer than this (ms) count as the same place in the video. */
private const val NEAR_POSITION_MS = 1_000L

fun isPositionNear(position: Long, trigger: Long): Boolean = abs(position - trigger) < NEAR_POSITION_MS
