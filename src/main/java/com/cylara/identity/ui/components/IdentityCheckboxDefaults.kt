/*
 * Picks checkbox colors by whether the current surface is a gradient. Plain surfaces get the
 * Material defaults unchanged, while gradient surfaces get theme colors with default fallbacks.
 */
package com.cylara.identity.ui.components

import androidx.compose.material3.CheckboxColors
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.cylara.identity.ui.IdentityTheme
import com.cylara.identity.ui.provider.LocalGradientSurfaceChecker

internal object IdentityCheckboxDefaults {
    @Composable
    fun checkboxColors(): CheckboxColors {
        return if (LocalGradientSurfaceChecker.current) {
            // On gradient surfaces the box and border use the theme's gradient checkbox color
            val checkboxColor = IdentityTheme.colors.checkbox.gradient
            // Reads the same theme value as checkboxColor, so checked and unchecked borders match
            // on gradient surfaces.
            val uncheckedCheckboxColor = IdentityTheme.colors.checkbox.gradient
            val checkmarkColor = IdentityTheme.colors.checkmark

            // These Material defaults supply every fallback below and all the disabled colors
            // except the disabled unchecked box.
            val default =
                CheckboxDefaults.colors()

            // Each themed slot falls back to the default when the theme leaves it as
            // Color.Unspecified. For example, an unspecified checkmark color gives
            // default.checkedCheckmarkColor, and an unspecified checkbox color gives the default
            // checked box and border colors. The unchecked box, unchecked checkmark and disabled
            // unchecked box are transparent, so the surface behind them stays visible.
            CheckboxColors(
                checkedCheckmarkColor = when {
                    checkmarkColor == Color.Unspecified ->
                        default.checkedCheckmarkColor

                    else -> checkmarkColor
                },
                uncheckedCheckmarkColor = Color.Transparent,
                checkedBoxColor = when {
                    checkboxColor != Color.Unspecified -> checkboxColor
                    else -> default.checkedBoxColor
                },
                uncheckedBoxColor = Color.Transparent,
                disabledCheckedBoxColor = default.disabledCheckedBoxColor,
                disabledUncheckedBoxColor = Color.Transparent,
                disabledIndeterminateBoxColor = default.disabledIndeterminateBoxColor,
                checkedBorderColor = when {
                    checkboxColor != Color.Unspecified -> checkboxColor
                    else ->default.checkedBorderColor
                },
                uncheckedBorderColor = when {
                    uncheckedCheckboxColor != Color.Unspecified -> uncheckedCheckboxColor
                    else -> default.uncheckedBorderColor
                },
                disabledBorderColor = default.disabledBorderColor,
                disabledUncheckedBorderColor = default.disabledUncheckedBorderColor,
                disabledIndeterminateBorderColor = default.disabledIndeterminateBorderColor
            )
        } else {
            CheckboxDefaults.colors()
        }
    }
}
