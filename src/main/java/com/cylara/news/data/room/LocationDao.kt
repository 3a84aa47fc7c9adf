package com.cylara.news.data.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cylara.news.data.room.model.SavedLocation

@Dao
interface LocationDao {
    @Query("SELECT * FROM locations ORDER BY position")
    suspend fun getAll(): List<SavedLocation>

    @Query("SELECT EXISTS(SELECT 1 FROM locations WHERE id = :id)")
    suspend fun exists(id: String = SavedLocation.CURRENT_LOCATION_ID): Boolean

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(location: SavedLocation)

    suspend fun hasCurrentLocation(): Boolean = exists()

    /** Stores a fix as the current location, keeping its place in the list. */
    suspend fun updateCurrentLocation(latitude: Double, longitude: Double) {
        val current = getAll().firstOrNull { it.id == SavedLocation.CURRENT_LOCATION_ID }
        upsert(
            current?.copy(latitude = latitude, longitude = longitude)
                ?: SavedLocation(SavedLocation.CURRENT_LOCATION_ID, "Current Location", latitude, longitude)
        )
    }
}
