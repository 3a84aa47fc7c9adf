/*
 * Defines the location record used in three places: the Room table, parcels passed between
 * screens, and kotlinx serialization. Two fixed ids mark the device's location and the market's
 * location. The helper functions identify those by id and pick the location to show.
 */
package com.cylara.news.data.room.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.cylara.news.network.model.config.GeoConfig
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A location the user keeps (or the device's current location, id CURRENT_LOCATION_ID, or the market's, id
 * MARKET_LOCATION_ID); a location search lists them too, not yet saved.
 */
@Parcelize
@Serializable
@Entity(tableName = "locations")
data class SavedLocation(
    @PrimaryKey val id: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val position: Int = 0,
    val isSelected: Boolean = false,
    val alertsEnabled: Boolean = true,
    val isActive: Boolean = true,
    val isSaved: Boolean = true,
    val isSearched: Boolean = false,
) : Parcelable {
    /** Set as the saved list is read: the last location left cannot be deleted. */
    @Ignore
    @IgnoredOnParcel
    @Transient
    var deletable: Boolean = true

    /**
     * deletable is not a constructor parameter, so it is left out of equals and hashCode, and
     * copy() resets it to true.
     */
    fun canDelete(): Boolean = deletable

    companion object {
        /**
         * These ids are matched exactly by the helpers below; a saved row's id must never equal
         * them by chance.
         */
        const val CURRENT_LOCATION_ID = "TwcLocation 1"
        const val MARKET_LOCATION_ID = "market"

        /** The config's market location as a location of the list. */
        fun market(config: GeoConfig, isSelected: Boolean = false) = SavedLocation(
            MARKET_LOCATION_ID, config.name().orEmpty(), config.latitude() ?: 0.0, config.longitude() ?: 0.0, isSelected = isSelected
        )
    }
}

/** The place the Weather tab shows: the selected location, else the first. */
fun List<SavedLocation>.selectedOrFirst(): SavedLocation? = firstOrNull(SavedLocation::isSelected) ?: firstOrNull()

/**
 * Matches on the fixed id alone, whatever the row's name or coordinates.
 */
fun SavedLocation.isCurrentLocation(): Boolean = id == SavedLocation.CURRENT_LOCATION_ID

/**
 * Every check here reads only the id or the isSaved flag.
 */
object SavedLocationUtils {
    fun isDeviceLocation(location: SavedLocation): Boolean = location.isCurrentLocation()

    /**
     * Same test as isDeviceLocation; both match CURRENT_LOCATION_ID.
     */
    fun isCurrentLocation(location: SavedLocation): Boolean = location.isCurrentLocation()

    fun isMarketLocation(location: SavedLocation): Boolean = location.id == SavedLocation.MARKET_LOCATION_ID

    fun isTemporary(location: SavedLocation): Boolean = !location.isSaved
}
