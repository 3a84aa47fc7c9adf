package com.cylara.identity.ui.components.internal

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.util.lerp
import kotlin.math.floor
import kotlin.math.max

/**
 * Reads colors and progress from State at draw time, so each draw uses their current values.
 */
internal class CheckboxCanvasDrawer(
    private val backgroundColor: State<Color>,
    private val borderColor: State<Color>,
    private val checkColor: State<Color>,
    private val fillProgress: State<Float>,
    private val checkProgress: State<Float>,
    private val drawingCache: CheckDrawingCache,
) : (DrawScope) -> Unit {

    override fun invoke(scope: DrawScope) = with(scope) {
        // Width is used as the side length and height is never read, so the canvas is treated as a
        // square.
        val sizePx = size.width
        val radiusPx = cornerRadius.toPx()
        // Floored to whole pixels, so 2.6px becomes 2px.
        val strokePx = floor(borderWidth.toPx())
        val halfStroke = strokePx / 2f
        val strokeStyle = Stroke(width = strokePx)

        // When fill and border share a color, one filled rect draws both.
        if (backgroundColor.value == borderColor.value) {
            drawRoundRect(
                color = backgroundColor.value,
                topLeft = Offset.Zero,
                size = Size(sizePx, sizePx),
                cornerRadius = CornerRadius(radiusPx, radiusPx),
                style = Fill,
            )
        } else {
            // The fill sits inside the full border width. With a 40px box and 2px stroke, it is
            // 36px at offset 2, and its corner radius never goes below 0.
            val innerSize = sizePx - 2 * strokePx
            val innerCornerRadius = max(0f, radiusPx - strokePx)
            drawRoundRect(
                color = backgroundColor.value,
                topLeft = Offset(strokePx, strokePx),
                size = Size(innerSize, innerSize),
                cornerRadius = CornerRadius(innerCornerRadius, innerCornerRadius),
                style = Fill,
            )
            // The stroke is centred on the rect edge. A 38px rect at offset 1 with a 2px stroke
            // spans exactly 0..40px.
            val borderRectSize = sizePx - strokePx
            val borderRadius = radiusPx - halfStroke
            drawRoundRect(
                color = borderColor.value,
                topLeft = Offset(halfStroke, halfStroke),
                size = Size(borderRectSize, borderRectSize),
                cornerRadius = CornerRadius(borderRadius, borderRadius),
                style = strokeStyle,
            )
        }

        // The check mark is drawn last so it lies over both fill and border.
        drawCheckMark(
            color = checkColor.value,
            fillProgress = fillProgress.value,
            checkProgress = checkProgress.value,
            checkboxSize = sizePx,
        )
    }

    /**
     * Draws the animated check mark as a single stroked path.
     *
     * [fillProgress] sets how much of the path's length is drawn; [checkProgress] moves the
     * path's points so that at 1 the mark collapses into a horizontal line.
     *
     * @param color Tinted color of the check mark.
     * @param fillProgress  Fraction of the path length that is drawn [0, 1].
     * @param checkProgress Morph fraction of the check mark's shape [0, 1].
     * @param checkboxSize  Side length of the checkbox in pixels.
     */
    private fun DrawScope.drawCheckMark(
        color: Color,
        fillProgress: Float,
        checkProgress: Float,
        checkboxSize: Float,
    ) {

        // The Square cap extends each end of the mark by half the stroke width.
        val strokePx = floor(checkStrokeWidth.toPx())
        val strokeStyle = Stroke(width = strokePx, cap = StrokeCap.Square)

        // checkProgress pulls the points toward the vertical center of the box.
        val crossX = lerp(start = 0.4f, stop = 0.5f, fraction = checkProgress)
        // At checkProgress 0 in a 40px box the points are (8,20), (16,28), (32,12). At 1 all three
        // lie at y=20.
        val crossY = lerp(start = 0.7f, stop = 0.5f, fraction = checkProgress)
        val startY = lerp(start = 0.5f, stop = 0.5f, fraction = checkProgress)
        val endY = lerp(start = 0.3f, stop = 0.5f, fraction = checkProgress)

        // The cached path is reset on every draw so points from earlier frames don't accumulate.
        val path = drawingCache.path.apply {
            reset()
            moveTo(x = 0.2f * checkboxSize, y = startY * checkboxSize)
            lineTo(x = crossX * checkboxSize, y = crossY * checkboxSize)
            lineTo(x = 0.8f * checkboxSize, y = endY * checkboxSize)
        }
        // forceClosed is false, so the length covers only the two drawn segments.
        val pathMeasure = drawingCache.pathMeasure.apply { setPath(path, false) }
        // getSegment appends to its destination, so the segment must be emptied first.
        val segment = drawingCache.segment.apply { reset() }
        // fillProgress 0 yields an empty segment, while 0.5 draws the first half of the path's
        // length.
        pathMeasure.getSegment(
            startDistance = 0f,
            stopDistance = pathMeasure.length * fillProgress,
            destination = segment,
            startWithMoveTo = true,
        )
        drawPath(path = segment, color = color, style = strokeStyle)
    }
}
