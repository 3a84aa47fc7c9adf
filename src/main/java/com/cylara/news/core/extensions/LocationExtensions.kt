/*
 * Keeps the location in CacheUtils in step with the saved-locations table. Each sync reads the
 * table on an IO coroutine and stores the selected row's coordinates, or null when no row is
 * selected. onLocationDisabled first deletes the current-location row and then runs the same sync
 * again.
 */
package com.cylara.news.core.extensions

import android.content.Context
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.utils.CacheUtils
import com.cylara.news.data.room.NbcRoomDatabase
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.network.model.config.GeoConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Keeps the selected saved location as the one the ads target. */
fun saveLocationPreference(context: Context, preferenceStorage: PreferenceStorage) {
    // Runs on a new IO scope with no job returned, so the function returns before the cache is
    // updated and callers cannot wait for it.
    CoroutineScope(Dispatchers.IO).launch {
        val selected = NbcRoomDatabase.initialize(context).locationDao().getAll().firstOrNull { it.isSelected }
        // When no row is selected, null is stored, the same result clearStoredLocation gives.
        CacheUtils.setSavedLocation(selected?.let { GeoConfig(latitude = it.latitude, longitude = it.longitude) })
    }
}

/** The saved locations changed: the targeted location follows the selection. */
fun Context.updatePreferences(preferenceStorage: PreferenceStorage) = saveLocationPreference(this, preferenceStorage)

/** Forgets the targeted location until a location is picked again. */
fun Context.clearStoredLocation(preferenceStorage: PreferenceStorage) = CacheUtils.setSavedLocation(null)

/** Location was switched off: the current location is dropped from the saved ones (selecting the first left). */
fun onLocationDisabled(context: Context, preferenceStorage: PreferenceStorage) {
    CoroutineScope(Dispatchers.IO).launch {
        val dao = NbcRoomDatabase.initialize(context).locationDao()
        // When there is no current-location row, nothing is removed and the cache is left as it
        // is.
        val current = dao.getAll().firstOrNull { it.id == SavedLocation.CURRENT_LOCATION_ID } ?: return@launch
        dao.remove(current)
        // Starts another coroutine, which reads the table after the removal has finished.
        saveLocationPreference(context, preferenceStorage)
    }
}
