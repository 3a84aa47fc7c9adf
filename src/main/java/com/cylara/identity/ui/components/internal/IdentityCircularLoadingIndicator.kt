package com.cylara.identity.ui.components.internal

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cylara.identity.ui.modifier.testTag

/**
 * Internal spinning ring loading indicator.
 *
 * Draws a half-alpha background arc and a full-alpha foreground arc covering [progress] of the
 * circle, rotated clockwise from 0° to 360° every 500ms with linear easing.
 *
 * @param color Arc and background ring color.
 * @param size Side length of the indicator.
 * @param progress Fraction of the circle covered by the foreground arc, clamped to 0..1.
 * @param modifier Optional [Modifier] override.
 */
@Composable
internal fun IdentityCircularLoadingIndicator(
    color: Color,
    size: Dp = 24.dp,
    progress: Float = 0.1f,
    modifier: Modifier = Modifier,
) {
    // The infinite transition keeps running for as long as this composable stays in composition.
    val infiniteTransition = rememberInfiniteTransition()
    // Restart jumps from 360° back to 0°, which is the same orientation, so the spin shows no
    // visible jump.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
    )

    // Out-of-range progress is clamped. The default 0.1 gives a 36° sweep starting at 324°, and
    // 1.5 gives a full 360° ring.
    val arcSweep = progress.coerceIn(0f..1f) * 360f
    val arcStartAngle = 360f - arcSweep // so the foreground arc ends at 360°
    // The drawer depends only on color and angles, never on rotation, so it is reused across every
    // animation frame.
    val spinnerArc = remember(color, arcStartAngle, arcSweep) {
        IdentityLoadingRingDrawer(color = color, startAngle = arcStartAngle, sweepAngle = arcSweep)
    }

    // Rotation is read inside the graphicsLayer block, so each frame only turns the layer instead
    // of rebuilding the draw block.
    Canvas(
        modifier = modifier
            .size(size)
            .graphicsLayer { rotationZ = rotation }
            .testTag("IdentityLoadingIndicator"),
        onDraw = spinnerArc,
    )
}


/**
 * Uses the same test tag as the spinner, so a lookup by that tag matches either composable.
 */
@Composable
fun IdentityLoadingIndicatorBox(modifier: Modifier) {
    Box(modifier = modifier.testTag("IdentityLoadingIndicator"))
}

/**
 * size is taken in dp. For example, 24f gives a 24.dp box.
 */
@Composable
fun IdentityLoadingIndicatorOfSize(size:Float) {
    IdentityLoadingIndicatorBox(modifier = Modifier.size(size.dp))
}
