/*
 * Wraps content in MaterialTheme with the stock Material 3 dark or light scheme, and overrides
 * only primary and secondary when market colours are on.
 */
package com.cylara.news.ui.compose.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val brandPrimary = Color(0xFF0B3D91)
private val brandAccent = Color(0xFFE4002B)

/** The app's Compose theme, dark or light, in the market's brand colours when marketColors is set. */
@Composable
fun NBCULTheme(darkTheme: Boolean, marketColors: Boolean, content: @Composable () -> Unit) {
    // All other colour roles, such as background and onBackground, keep the default scheme's
    // values.
    val scheme = if (darkTheme) darkColorScheme() else lightColorScheme()
    MaterialTheme(
        colorScheme = if (marketColors) scheme.copy(primary = brandPrimary, secondary = brandAccent) else scheme,
        content = content,
    )
}
