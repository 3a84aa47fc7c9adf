/*
 * The save-location dialog's two states: a spinner skeleton while conditions load, then the loaded
 * view. Both pad the caller's modifier by 16dp and offer close, and only the loaded view can move
 * on to the forecast.
 */
package com.cylara.news.ui.locations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cylara.news.core.extensions.TextFormatter
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.ui.weather.currentcondition.CurrentConditionsUIModel
import com.nbcuni.nbcots.nbcdfw.android.R

/** The dialog while the conditions load. */
@Composable
fun LocationDialogSkeleton(modifier: Modifier, isTablet: Boolean, handleClose: () -> Unit) {
    Column(modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        CircularProgressIndicator()
        // Close stays available while loading, so the user can leave without waiting for the
        // request.
        TextButton(onClick = handleClose) { Text(stringResource(R.string.dismiss)) }
    }
}

/** The picked location's conditions (unit 0 Fahrenheit, else Celsius), with close and go-to-forecast actions. */
@Composable
fun SaveLocationDialogInternal(
    location: SavedLocation?,
    conditions: CurrentConditionsUIModel,
    modifier: Modifier,
    isTablet: Boolean,
    unit: Int,
    onClose: () -> Unit,
    onMoveToForecast: () -> Unit,
) {
    // The temperature line is chosen by unit: 0 reads imperialTemperature and any other value
    // reads metricTemperature. When the chosen value is null the line is left out, so unit 1 with
    // a null metric value shows no temperature.
    Column(modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // A null location shows an empty title rather than hiding the line.
        Text(location?.name.orEmpty(), style = MaterialTheme.typography.titleLarge)
        (if (unit == 0) conditions.imperialTemperature else conditions.metricTemperature)
            ?.let { Text(TextFormatter.formatTemperature(it).toString(), style = MaterialTheme.typography.displayMedium) }
        Text(conditions.description.orEmpty())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onClose) { Text(stringResource(R.string.dismiss)) }
            TextButton(onClick = onMoveToForecast) { Text(stringResource(R.string.skip_to_forecast)) }
        }
    }
}
