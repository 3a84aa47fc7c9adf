package com.cylara.news.ui.locations

import com.cylara.news.model.room.Location

data class SavedRecentLocation(
    val isTitle: Boolean,
    val isSavedLocation: Boolean,
    val title: Int,
    val location: Location?
) {
    /**
     * Builds a non-title location row; title is set to -1.
     */
    constructor(isSaved: Boolean, location: Location?) : this(
        false,
        isSaved,
        -1,
        location
    )
}
