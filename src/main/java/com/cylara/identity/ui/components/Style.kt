/*
 * Holds spacing constants in dp and builds DatePickerColors whose container uses the theme's
 * surfaceContainerHighest, so a picker matches a text field's fill. The colour function reads
 * MaterialTheme, so it must run inside a composition.
 */
package com.cylara.identity.ui.components

import androidx.compose.material3.DatePickerColors
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal object spacing {
    val mediumSmall = 12.dp
    val medium = 16.dp
}

/** Picker colours on the background a text field has. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun textFieldBackgroundColors(): DatePickerColors =
    DatePickerDefaults.colors(containerColor = MaterialTheme.colorScheme.surfaceContainerHighest)
