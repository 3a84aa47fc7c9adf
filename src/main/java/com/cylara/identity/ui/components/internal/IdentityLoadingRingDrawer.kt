package com.cylara.identity.ui.components.internal

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * Draw block for [IdentityCircularLoadingIndicator]: a half-alpha arc from 0° to [startAngle]
 * followed by a full-alpha arc of [sweepAngle] degrees starting at [startAngle].
 */
@Suppress("FunctionName")
internal fun IdentityLoadingRingDrawer(
    color: Color,
    startAngle: Float,
    sweepAngle: Float,
): DrawScope.() -> Unit = ringDrawer@{
    // An empty or negative canvas returns before the inset is applied, so nothing is drawn and no
    // transform is left changed.
    if (size.width <= 0f || size.height <= 0f) return@ringDrawer
    // The inset equals the 2dp stroke width.
    val inset = 2.dp.toPx()
    // Inset the drawing area so the stroke is not clipped at the edges.
    drawContext.transform.inset(inset, inset, inset, inset)
    // finally undoes the inset even if drawing throws, so later draws in this scope are not
    // shifted.
    try {
        // Background arc up to where the foreground arc starts.
        drawArc(
            color = color.copy(alpha = 0.50f),
            startAngle = 0f,
            sweepAngle = startAngle,
            useCenter = false,
            style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Square, join = StrokeJoin.Miter),
        )
        // Foreground arc covering the progress sweep.
        drawArc(
            color = color.copy(alpha = 1f),
            startAngle = startAngle,
            sweepAngle = sweepAngle,
            useCenter = false,
            style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Square, join = StrokeJoin.Miter),
        )
    } finally {
        // The negated values exactly reverse the earlier inset.
        drawContext.transform.inset(-inset, -inset, -inset, -inset)
    }
}
