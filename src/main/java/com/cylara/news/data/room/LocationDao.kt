/*
 * Room access to the locations table. Lists are read in position order, both once and as a Flow
 * that re-emits on change. Writes replace rows by id. select marks one row, and the SQL comparison
 * yields 1 for the matching row and 0 for every other, so exactly one stays selected. The default
 * methods combine these queries into remove and the current-location update.
 */
package com.cylara.news.data.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cylara.news.data.room.model.SavedLocation
import kotlinx.coroutines.flow.Flow

@Dao
interface LocationDao {
    @Query("SELECT * FROM locations ORDER BY position")
    suspend fun getAll(): List<SavedLocation>

    @Query("SELECT * FROM locations ORDER BY position")
    fun observeAll(): Flow<List<SavedLocation>>

    /**
     * With no argument this checks for the device's current-location row.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM locations WHERE id = :id)")
    suspend fun exists(id: String = SavedLocation.CURRENT_LOCATION_ID): Boolean

    /**
     * REPLACE means a row with the same id is overwritten whole, so every field comes from the
     * passed object.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(location: SavedLocation)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(locations: List<SavedLocation>)

    @Query("DELETE FROM locations WHERE id = :id")
    suspend fun delete(id: String)

    /** Marks the location with this id as the selected one, and only it. */
    @Query("UPDATE locations SET isSelected = (id = :id)")
    suspend fun select(id: String)

    /**
     * Uses the default id of exists.
     */
    suspend fun hasCurrentLocation(): Boolean = exists()

    /** Deletes the location; when it was the selected one, the first left is selected. */
    suspend fun remove(location: SavedLocation) {
        // The row is deleted before the check, so it cannot be picked again.
        delete(location.id)
        // getAll is ordered by position, so the location with the lowest position becomes
        // selected; with nothing left, no row is selected.
        if (location.isSelected) getAll().firstOrNull()?.let { select(it.id) }
    }

    /** Stores a fix as the current location, keeping its place in the list. */
    suspend fun updateCurrentLocation(latitude: Double, longitude: Double) {
        // Reading the existing row keeps its position, selection and alert flags when only the
        // coordinates change.
        val current = getAll().firstOrNull { it.id == SavedLocation.CURRENT_LOCATION_ID }
        // A first fix creates the row with the data class defaults: position 0, not selected,
        // alerts on.
        upsert(
            current?.copy(latitude = latitude, longitude = longitude)
                ?: SavedLocation(SavedLocation.CURRENT_LOCATION_ID, "Current Location", latitude, longitude)
        )
    }
}
