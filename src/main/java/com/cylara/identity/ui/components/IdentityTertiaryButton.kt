/*
 * Renders a text-only button whose fill, outline and label react to two inputs: whether the
 * surrounding surface is a gradient, read from a composition local, and whether the button is
 * pressed, collected from its own interaction source. Both inputs drive animated values that are
 * handed to a Material3 Button. Because the ripple configuration is nulled around it, press
 * feedback comes only from these animations. The label swaps between GradientText and Text inside
 * AnimatedContent keyed on the gradient flag, so a change of surface slides one label out and the
 * other in.
 */
package com.cylara.identity.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylara.identity.ui.IdentityTheme
import com.cylara.identity.ui.provider.LocalGradientSurfaceChecker

/**
 * A tertiary text button. On a gradient surface its label is drawn as gradient text,
 * otherwise in the theme's text color. Ripples are disabled.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
public fun IdentityTertiaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    fontSize: TextUnit = 14.sp,
    fontWeight: FontWeight = FontWeight.Bold,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    shape: RoundedCornerShape = RoundedCornerShape(4),
    contentPadding: PaddingValues = PaddingValues(
        horizontal = IdentityTertiaryButtonDefaults.horizontalPadding,
        vertical = IdentityTertiaryButtonDefaults.verticalPadding,
    ),
    enabled: Boolean = true,
    pillShapeActive: Boolean = false,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    animationSpeed: Long = 1000L,
) {
    // This value is read on every composition, so when the provider changes, the container color,
    // outline width and label branch are all recomputed together.
    val isSurfaceBackgroundGradient = LocalGradientSurfaceChecker.current
    // The source is remembered so it survives recomposition, and it is passed to Button so that
    // the presses Button reports become visible to pressInteraction.
    val interactionSource = remember { MutableInteractionSource() }
    // This is a State object read through .value in both animation targets below, and it is true
    // only while a press is in progress.
    val pressInteraction = interactionSource.collectIsPressedAsState()
    // The same color serves as Button's content color and as the border color, so the outline
    // always matches the label.
    val textColor = IdentityTheme.colorScheme.tertiaryText.color()

    // On a plain surface the fill is opaque white. On a gradient surface it is 15% white while
    // pressed and fully transparent otherwise, so the gradient shows through.
    val containerColor by animateColorAsState(
        when {
            !isSurfaceBackgroundGradient -> Color.White
            isSurfaceBackgroundGradient && pressInteraction.value -> Color.White.copy(alpha = 0.15f)
            else -> Color.White.copy(alpha = 0f)
        }
    )
    // Outline only grows while pressed on a plain surface
    val outlineWidth by animateDpAsState(
        if (pressInteraction.value && !isSurfaceBackgroundGradient) {
            // The width animates from 0dp to 4dp on press and back on release. On a gradient
            // surface it stays at 0dp, so the BorderStroke draws nothing.
            4.dp
        } else {
            0.dp
        }
    )
    // A null ripple configuration turns off the ripple for every ripple-using component inside
    // this scope, including Button.
    CompositionLocalProvider(
        LocalRippleConfiguration provides null
    ) {
        // When pillShapeActive is set it overrides the caller's shape with 50% corners, which
        // fully rounds the ends; otherwise the given shape is used (4% corners by default).
        Button(
            interactionSource = interactionSource,
            shape = if (pillShapeActive) RoundedCornerShape(50) else shape,
            contentPadding = contentPadding,
            onClick = onClick,
            modifier = modifier,
            colors = ButtonDefaults.buttonColors(
                containerColor = containerColor,
                contentColor = textColor,
            ),
            border = BorderStroke(outlineWidth, textColor),
            enabled = enabled,
        ) {
            // In the transition the incoming label enters from one full height above (offset
            // -full) while the outgoing one leaves downward by its full height, and both fade.
            AnimatedContent(
                targetState = isSurfaceBackgroundGradient,
                contentAlignment = Alignment.Center,
                transitionSpec = {
                    (slideInVertically { full -> -full } + fadeIn())
                        .togetherWith(slideOutVertically { full -> full } + fadeOut())
                },
            ) { selectedState ->
                if (selectedState) {
                    // Only this branch receives animationSpeed; the plain Text branch has no use
                    // for it.
                    GradientText(
                        text = text,
                        animationSpeed = animationSpeed,
                        fontSize = fontSize,
                        fontWeight = fontWeight,
                        letterSpacing = letterSpacing,
                        lineHeight = lineHeight,
                        overflow = overflow,
                        softWrap = softWrap,
                        maxLines = maxLines,
                        minLines = minLines,
                    )
                } else {
                    // No color is passed here, so the label takes Button's content color, which is
                    // textColor.
                    Text(
                        text = text,
                        fontSize = fontSize,
                        fontWeight = fontWeight,
                        letterSpacing = letterSpacing,
                        lineHeight = lineHeight,
                        overflow = overflow,
                        softWrap = softWrap,
                        maxLines = maxLines,
                        minLines = minLines,
                    )
                }
            }
        }
    }
}
