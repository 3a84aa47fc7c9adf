package com.cylara.news.data.room.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/** A location the user keeps (or the device's current location, id CURRENT_LOCATION_ID). */
@Parcelize
@Entity(tableName = "locations")
data class SavedLocation(
    @PrimaryKey val id: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val position: Int = 0,
    val isSelected: Boolean = false,
    val alertsEnabled: Boolean = true,
) : Parcelable {
    companion object {
        const val CURRENT_LOCATION_ID = "current"
    }
}
