/*
 * Shows a Material date-of-birth picker dialog while isDatePickerVisible is true. The caller owns
 * both that flag and the DatePickerState, so onDismiss must clear the flag for the dialog to
 * close.
 */
package com.cylara.identity.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import com.nbcuni.nbcots.nbcdfw.android.R

/**
 * Opts into the experimental Material 3 date picker API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MaterialDatePickerDialog(
    isDatePickerVisible: Boolean,
    onDismiss: () -> Unit,
    state: DatePickerState,
    onDateSelected: (Long?) -> Unit
) {
    // When the flag is false nothing is composed, but the caller's state object keeps its
    // selection for the next time the dialog opens.
    if (isDatePickerVisible) {
        // Only the two buttons close the dialog. Confirm is enabled only while a date is selected,
        // so onDateSelected gets a non-null value in practice, and it runs before onDismiss. The
        // value is the picker's selected date in epoch milliseconds.
        DatePickerDialog(
            modifier = Modifier.testTag("DatePicker"),
            // Dismiss requests from outside the dialog are ignored
            onDismissRequest = {},
            confirmButton = {
                TextButton(
                    onClick = {
                        onDateSelected(state.selectedDateMillis)
                        onDismiss()
                    },
                    enabled = state.selectedDateMillis != null
                ) {
                    Text(text = stringResource(R.string.select_date))
                }
            },
            dismissButton = {
                TextButton(onClick = onDismiss) {
                    Text(text = stringResource(R.string.cancel))
                }
            },
            content = {
                DatePicker(
                    modifier = Modifier.padding(spacing.mediumSmall),
                    state = state,
                    title = {
                        Text(
                            stringResource(R.string.identity_select_date_of_birth),
                            modifier = Modifier.padding(
                                horizontal = spacing.medium,
                                vertical = spacing.mediumSmall
                            )
                        )
                    },
                    colors = textFieldBackgroundColors()
                )
            }
        )
    }
}
