/*
 * Renders the location search results. LocationList builds a lazy column with one LocationItem per
 * SavedLocation. Tapping an item passes its location to the caller's callback and then hides the
 * soft keyboard. SearchErrorMessage is a separate block of two centered lines, an uppercased
 * heading over an explanatory message.
 */
package com.cylara.news.ui.locations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.ui.compose.theme.headerTextStyle
import com.cylara.news.ui.compose.theme.itemTextStyle
import com.nbcuni.nbcots.nbcdfw.android.R

/**
 * Single location item for search results
 */
@Composable
fun LocationItem(handleLocation: (SavedLocation) -> Unit, location: SavedLocation) {
    // Read during composition so the click lambda below can hide the keyboard; the value can be
    // null when no software keyboard controller is available, hence the safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    Column(
        modifier = Modifier
            .clickable {
                handleLocation(location)
                // The callback runs first and the keyboard is hidden after it, so the selection is
                // still delivered when there is no keyboard controller.
                keyboardController?.hide()
            }
            .padding(horizontal = 32.dp)) {
        Text(
            location.name,
            modifier = Modifier.padding(vertical = 18.dp),
            color = colorResource(id = R.color.labelColorPrimary),
            style = MaterialTheme.typography.itemTextStyle()
        )
        // Drawn under every item, including the last one, so each row ends with a thin line.
        HorizontalDivider(color = colorResource(id = R.color.greyscale002))
    }
}

/**
 * Location Search Error messaging
 */
@Composable
fun SearchErrorMessage() {
    // Takes the full width but only half the available height, and centers its two texts
    // vertically within that half.
    Column(
        verticalArrangement = Arrangement.Center,
        modifier = Modifier
            .fillMaxWidth(1f)
            .fillMaxHeight(0.5f)
            .padding(16.dp)
    ) {
        // The heading is uppercased at runtime, so it always shows in capitals whatever case the
        // string resource uses.
        Text(
            text = stringResource(id = R.string.we_are_sorry).uppercase(),
            style = MaterialTheme.typography.headerTextStyle(),
            color = colorResource(id = R.color.labelColorSecondary),
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth(1f)
                .align(alignment = Alignment.CenterHorizontally)

        )
        Spacer(Modifier.size(16.dp))

        Text(
            text = stringResource(id = R.string.search_results_error_message),
            style = MaterialTheme.typography.itemTextStyle(),
            color = colorResource(id = R.color.labelColorSecondary),
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth(1f)
                .align(alignment = Alignment.CenterHorizontally)

        )
    }
}

/**
 * List for Location items from search result
 */
@Composable
fun LocationList(
    onLocationClick: (SavedLocation) -> Unit,
    items: List<SavedLocation>
) {
    LazyColumn {
        items(items) {
            LocationItem(handleLocation = onLocationClick, it)
        }
    }
}
