/*
 * A centred column with a message and a retry button that calls handleRetry; the caller decides
 * what retrying loads.
 */
package com.cylara.news.ui.forecast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.nbcuni.nbcots.nbcdfw.android.R

/** A failed load: says so and offers to try again, or to close where it is a dialog. */
@Composable
fun RetryScreen(isTablet: Boolean, isDialog: Boolean, handleClose: () -> Unit, handleRetry: () -> Unit) {
    // fillMaxSize with centred arrangement puts the content in the middle of whatever space the
    // caller gives.
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.retry_message))
        TextButton(onClick = handleRetry) { Text(stringResource(R.string.retry)) }
        // Only the dialog form has a close button; full screen, leaving is up to the host's own
        // navigation.
        if (isDialog) TextButton(onClick = handleClose) { Text(stringResource(R.string.dismiss)) }
    }
}
