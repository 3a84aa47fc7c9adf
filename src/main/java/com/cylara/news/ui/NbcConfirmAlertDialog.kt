/*
 * A Material 3 alert dialog with two text buttons; dismissing it by back or an outside tap runs
 * the same callback as the secondary button.
 */
package com.cylara.news.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** A question with a confirming (primary) and a dismissing (secondary) answer. */
@Composable
fun NbcConfirmAlertDialog(
    titleText: String,
    bodyText: String,
    primaryText: String,
    secondaryText: String,
    onSecondary: () -> Unit,
    onPrimary: () -> Unit,
) {
    // Neither button hides the dialog by itself: it stays while composed, so callers stop
    // composing it in their callbacks.
    AlertDialog(
        onDismissRequest = onSecondary,
        title = { Text(titleText) },
        text = { Text(bodyText) },
        confirmButton = { TextButton(onClick = onPrimary) { Text(primaryText) } },
        dismissButton = { TextButton(onClick = onSecondary) { Text(secondaryText) } },
    )
}
