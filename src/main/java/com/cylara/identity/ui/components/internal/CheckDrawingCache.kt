/*
 * Holds reusable Path and PathMeasure objects, plus the 2dp corner, border and check stroke sizes
 * used to draw a checkbox.
 */
package com.cylara.identity.ui.components.internal

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.unit.dp

/** Paths [CheckboxCanvasDrawer] reuses from one draw to the next. */
internal class CheckDrawingCache(
    val path: Path = Path(),
    val pathMeasure: PathMeasure = PathMeasure(),
    val segment: Path = Path(),
)

internal val cornerRadius = 2.dp
internal val borderWidth = 2.dp
internal val checkStrokeWidth = 2.dp
