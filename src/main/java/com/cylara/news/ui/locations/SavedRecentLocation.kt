/*
 * Describes a list entry that is either a title or a location; the secondary constructor builds a
 * non-title entry with title set to -1.
 */
package com.cylara.news.ui.locations

import com.cylara.news.data.room.model.SavedLocation

data class SavedRecentLocation(
    val isTitle: Boolean,
    val isSavedLocation: Boolean,
    val title: Int,
    val location: SavedLocation?
) {
    constructor(isSaved: Boolean, location: SavedLocation?) : this(
        false,
        isSaved,
        -1,
        location
    )
}
