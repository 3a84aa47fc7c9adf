/*
 * Wraps the Material 3 AlertDialog so that the title, body and button labels can each be null,
 * which leaves that slot blank. Both buttons are still shown, and the dismiss button calls the
 * same onDismissRequest as dismissing from outside.
 */
package com.cylara.identity.helpers

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun IdentityAlertDialog(title: String?, text: String?, confirmText: String?, dismissText: String?, onConfirm: () -> Unit, onDismissRequest: () -> Unit) {
    AlertDialog(
        title = { title?.let { Text(it) } },
        text = { text?.let { Text(it) } },
        confirmButton = { TextButton(onConfirm) { confirmText?.let { Text(it) } } },
        dismissButton = { TextButton(onDismissRequest) { dismissText?.let { Text(it) } } },
        onDismissRequest = onDismissRequest,
    )
}
