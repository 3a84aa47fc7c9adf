/*
 * Renders a column of opt-in checkboxes, or nothing when the list is empty. One ConfigOptInsItem,
 * built from all the inputs, draws each row by its index, so the checked state and change handling
 * stay with the caller.
 */
package com.cylara.identity.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylara.identity.config.OptInsConfig

@Composable
internal fun ConfigOptIns(
    optIns: List<OptInsConfig.OptIn>,
    links: List<OptInsConfig.Link>,
    getIsChecked: (OptInsConfig.OptIn) -> Boolean,
    onCheckedChange: (OptInsConfig.OptIn, Boolean) -> Unit,
    onLinkClick: (String) -> Unit,
    enabled: Boolean,
    modifier: Modifier,
) {
    if (optIns.isNotEmpty()) {
        // Height is capped at 1000dp and user scrolling is off, so the list lays out as a fixed
        // block and rows past the cap can't be scrolled into view. The caller's modifier is
        // appended after these.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 1000.dp)
                .then(modifier),
            userScrollEnabled = false,
            content = {
                val itemContent = ConfigOptInsItem(
                    optIns,
                    getIsChecked,
                    links,
                    onCheckedChange,
                    onLinkClick,
                    enabled
                )
                itemsIndexed(optIns) { index, _ ->
                    itemContent(this, index)
                }
            },
        )
    }
}
