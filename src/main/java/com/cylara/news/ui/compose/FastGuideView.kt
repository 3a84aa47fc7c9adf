/*
 * Three stateless Compose pieces of the live channel screen, each a padded column in the theme's
 * onBackground colour. Missing values show as empty text or are left out.
 */
package com.cylara.news.ui.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylara.news.model.room.FastGuideItemModel
import com.cylara.news.network.model.FastAvailableOn
import com.cylara.news.network.model.Header
import com.cylara.news.network.model.Text as TextItem

/** The channel's guide: each programme with its start and end. */
@Composable
fun FastGuideView(items: List<FastGuideItemModel>) {
    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        // One line per item; a missing time empties its side of the dash, so start 20:00, no end
        // and title News give "20:00–  News".
        items.forEach { item ->
            Text("${item.startTime.orEmpty()}–${item.endTime.orEmpty()}  ${item.title.orEmpty()}", color = MaterialTheme.colorScheme.onBackground)
        }
    }
}

/** The stream's heading and description. */
@Composable
fun StreamDescriptionView(headerText: Header?, bodyText: TextItem?) {
    Column(modifier = Modifier.padding(16.dp)) {
        // Header and body each appear only with their text present, so two nulls give an empty
        // column.
        headerText?.title?.let { Text(it, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground) }
        bodyText?.text?.let { Text(it, color = MaterialTheme.colorScheme.onBackground) }
    }
}

/** Where else the channel plays; a tap opens its link. */
@Composable
fun FastAvailableView(meta: FastAvailableOn, navigator: (String) -> Unit) {
    // Taps are off while the link is null, and the navigator receives the link itself.
    Column(modifier = Modifier.padding(16.dp).clickable(enabled = meta.url != null) { meta.url?.let(navigator) }) {
        meta.title?.let { Text(it, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onBackground) }
        // Platforms A and B read "A · B"; an empty list gives an empty line.
        Text(meta.platforms.joinToString(" · "), color = MaterialTheme.colorScheme.onBackground)
    }
}
