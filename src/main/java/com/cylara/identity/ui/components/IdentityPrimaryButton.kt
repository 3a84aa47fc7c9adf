/*
 * Provides a themed button that ignores rapid repeat clicks and swaps the Material ripple for a
 * custom indication, plus a fixed-size remote icon for use as its leading content.
 * IdentityPrimaryButton passes one interaction source to both Button and the custom indication. It
 * filters clicks against a remembered timestamp before calling onClick. RemoteButtonIcon loads an
 * image with Coil and keeps its space while loading or on error.
 */
package com.cylara.identity.ui.components

import android.os.SystemClock
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil3.compose.SubcomposeAsyncImage

import com.cylara.identity.ui.IdentityTheme
import com.cylara.identity.ui.components.internal.identityRippleEffect

/**
 * The leading icon is drawn only when animateContent is true; when it is false, only the text is
 * shown and leadingIcon is ignored. modifier has no default, so every caller must pass one.
 */
@Composable
fun IdentityPrimaryButton(
    text: String,
    leadingIcon: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
    rippleColor: Color = IdentityTheme.colors.primaryRipple,
    enabled: Boolean = true,
    fontWeight: FontWeight = FontWeight.Bold,
    fontFamily: FontFamily? = null,
    animateContent: Boolean = false,
    border: BorderStroke? = null,
    onClickInterval: Long = 1000,
    modifier: Modifier,
    contentPadding: PaddingValues = ButtonDefaults.a,
    shape: Shape = IdentityTheme.shapes.button,
    colors: ButtonColors = IdentityTheme.colors.primaryButton,
) {
    // Built from rippleColor and attached below through Modifier.indication, so it is the only
    // press feedback once the Material ripple is off.
    val rippleEffect = identityRippleEffect(rippleColor)
    // The material ripple is switched off; the custom ripple effect is drawn instead
    CompositionLocalProvider(
        LocalRippleConfiguration provides null
    ) {
        // Clicks that follow the previous one within onClickInterval are ignored
        var lastClickTime by remember { mutableLongStateOf(0L) }
        // Button and the indication share this source, so the presses Button records drive the
        // custom ripple.
        val interactionSource = remember { MutableInteractionSource() }

        Button(
            modifier = modifier.indication(interactionSource, rippleEffect),
            onClick = {
                val now = SystemClock.elapsedRealtime()
                if (now - lastClickTime >= onClickInterval) {
                    // Only accepted clicks move the timestamp, so the window counts from the last
                    // click that fired. With onClickInterval 1000, clicks at 5000, 5600 and 6000
                    // ms fire, are dropped and fire. An interval of 0 or less lets every click
                    // through.
                    lastClickTime = now
                    onClick()
                }
            },
            shape = shape,
            enabled = enabled,
            border = border,
            colors = colors,
            contentPadding = contentPadding,
            interactionSource = interactionSource
        ) {

            // Keyed on the animateContent flag, so the transition runs when the flag flips. The
            // new content fades in and scales up from 0.92 over 220 ms after a 90 ms delay, while
            // the old content fades out in 90 ms.
            AnimatedContent(
                targetState = animateContent,
                transitionSpec = {
                    fadeIn(animationSpec = tween(220, delayMillis = 90)) +
                            scaleIn(initialScale = 0.92f, animationSpec = tween(220, delayMillis = 90)) togetherWith
                            fadeOut(animationSpec = tween(90))
                },
                contentAlignment = Alignment.e
            ) { targetState ->
                if (targetState) Row(
                ) {
                    leadingIcon?.invoke()
                    // The text colour follows enabled, picking contentColor or
                    // disabledContentColor from the same colors passed to Button.
                    Text(
                        text = text,
                        color = if (enabled) colors.contentColor else colors.disabledContentColor,
                        fontWeight = fontWeight,
                        fontFamily = fontFamily
                    )
                } else {
                    Text(
                        text = text,
                        color = if (enabled) colors.contentColor else colors.disabledContentColor,
                        fontWeight = fontWeight,
                        fontFamily = fontFamily
                    )
                }
            }
        }
    }
}

/**
 * The image is decorative: contentDescription is null, so accessibility services skip it.
 */
@Composable
fun RemoteButtonIcon(
    image: String
){
    val iconSize = 24.0
    // While loading and on error, an empty Spacer of the same 24 dp stands in, so the button keeps
    // its width whether or not the image arrives. With the 16 dp side padding, the icon takes 56
    // dp across.
    SubcomposeAsyncImage(
        model = image,
        contentDescription = null,
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .size(iconSize.dp),
        loading = {
            Spacer(
                modifier = Modifier
                    .size(iconSize.dp)
            )

        },
        error = {
            Spacer(
                modifier = Modifier
                    .size(iconSize.dp)
            )
        },
        alignment = Alignment.e,
    )
}
