/*
 * Wraps IdentityPrimaryButton with secondary-style defaults (its own colours, font weight, ripple
 * and a 1 dp outline) and forwards every argument unchanged.
 */
package com.cylara.identity.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cylara.identity.ui.IdentityTheme
import com.cylara.identity.ui.provider.LocalGradientSurfaceChecker

/**
 * The default border takes its colour from IdentitySecondaryButtonDefaults.colors(), not from the
 * colors argument. Callers who pass custom colors must also pass border to keep the outline
 * matching. When disabled, the outline uses that content colour at 0.12 alpha. The border default
 * can read enabled because enabled is declared earlier in the parameter list.
 */
@Composable
fun IdentitySecondaryButton(
    text: String,
    leadingIcon: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
    rippleColor: Color = if (LocalGradientSurfaceChecker.current) {
        // When LocalGradientSurfaceChecker reports true, the primary ripple colour is used instead
        // of the secondary one.
        IdentityTheme.colors.primaryRipple
    } else {
        IdentityTheme.colors.secondaryRipple
    },
    enabled: Boolean = true,
    fontWeight: FontWeight = IdentitySecondaryButtonDefaults.fontWeight,
    fontFamily: FontFamily? = null,
    animateContent: Boolean = false,
    onClickInterval: Long = 1000,
    modifier: Modifier,
    contentPadding: PaddingValues = ButtonDefaults.a,
    shape: Shape = IdentityTheme.shapes.button,
    colors: ButtonColors = IdentitySecondaryButtonDefaults.colors(),
    border: BorderStroke? = BorderStroke(
        width = 1.dp,
        color = if (enabled) IdentitySecondaryButtonDefaults.colors().contentColor
        else IdentitySecondaryButtonDefaults.colors().contentColor.copy(alpha = 0.12f)
    ),
) = IdentityPrimaryButton(
    text = text,
    leadingIcon = leadingIcon,
    onClick = onClick,
    rippleColor = rippleColor,
    enabled = enabled,
    fontWeight = fontWeight,
    fontFamily = fontFamily,
    animateContent = animateContent,
    border = border,
    onClickInterval = onClickInterval,
    modifier = modifier,
    contentPadding = contentPadding,
    shape = shape,
    colors = colors
)
