/*
 * Parses hex color strings, with or without a leading #, into Compose colors.
 */
package com.cylara.identity.ui.helpers

import androidx.compose.ui.graphics.Color

fun String.toColorOrNull(): Color? = runCatching { toColorLong() }.getOrNull()

fun String.toColorLong(): Color {
    val hex = removePrefix("#")
    val argb = when (hex.length) {
        // The short form doubles each digit and gets opaque alpha, so "#abc" becomes "ffaabbcc".
        3 -> "ff" + hex.map { "$it$it" }.joinToString("")
        6 -> "ff" + hex
        8 -> hex
        else -> throw IllegalArgumentException("Invalid color string")
    }
    return Color(argb.toLong(radix = 16))
}
