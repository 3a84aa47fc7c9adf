/*
 * Keeps the weather screen's locations: a Room table of saved places, seeded with the market's
 * location on first use, shown as a list and as the selected entry. It also runs location search
 * on the weather service and fetches current conditions for one place. Getting the device location
 * goes in order: permission, then location settings, then one fix from the first enabled provider,
 * written to the current-location row and selected. Writes run in viewModelScope, results reach
 * the UI through LiveData, and each new search or conditions fetch cancels the one before.
 */
package com.cylara.news.viewmodel

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.other.UrlHelper
import com.cylara.news.core.utils.LocationHelper
import com.cylara.news.data.repository.ContentRepository
import com.cylara.news.data.room.NbcRoomDatabase
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.data.room.model.selectedOrFirst
import com.cylara.news.network.ApiResult
import com.cylara.news.network.dataOrNull
import com.cylara.news.ui.weather.currentcondition.CurrentConditionsUIModel
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

/** The device location (permission first, then the location settings), the saved locations (Room), the selected one and location search. */
@HiltViewModel
class LocationViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val contentRepository: ContentRepository,
    private val urlHelper: UrlHelper,
    private val locationHelper: LocationHelper,
    private val configUtils: ConfigUtils,
    val preferences: PreferenceStorage,
) : ViewModel() {
    /**
     * All reads and writes below go through this DAO, and the LiveData views follow its observed
     * table.
     */
    private val dao = NbcRoomDatabase.initialize(context).locationDao()
    /**
     * Only stored for callers through the getter and setter below; nothing here reads it.
     */
    private var requestingLocation = false
    /**
     * Cancelled by the next search, so an older reply can't overwrite newer results.
     */
    private var searchJob: Job? = null

    /** The saved locations in their order; with none yet, the market's location is saved first. */
    val savedLocations: LiveData<List<SavedLocation>> = liveData {
        // The market is seeded only when the table is empty; without a market config nothing is
        // inserted and the list stays empty.
        if (dao.getAll().isEmpty()) {
            configUtils.locationConfig()?.let { market -> dao.upsert(SavedLocation.market(market, isSelected = true)) }
        }
        // deletable is true only while more than one location is saved, e.g. a list of one gets
        // false, so the last location is never offered for removal.
        emitSource(dao.observeAll().map { list -> list.onEach { it.deletable = list.size > 1 } }.asLiveData())
    }

    /** The selected location (the first, when none is marked). */
    val location: LiveData<SavedLocation> = MediatorLiveData<SavedLocation>().apply {
        addSource(savedLocations) { list ->
            val selected = list.selectedOrFirst()
            // Set only on a change, so a re-emitted list with the same selection doesn't notify
            // observers again; an empty list keeps the last value.
            if (selected != null && selected != value) value = selected
        }
    }

    /**
     * Loading while a search runs, then Success with the found locations or the repository's
     * Error.
     */
    val searchResults = MutableLiveData<ApiResult<ArrayList<SavedLocation>>>()

    /**
     * Starts in Loading; currentConditions below is the read-only view of it.
     */
    val mutableCurrentConditions = MutableLiveData<ApiResult<CurrentConditionsUIModel>>(ApiResult.Loading)
    val currentConditions: LiveData<ApiResult<CurrentConditionsUIModel>> = mutableCurrentConditions
    var currentConditionsJob: Job? = null

    fun isRequestingLocation(): Boolean = requestingLocation

    fun setRequestingLocation(requesting: Boolean) {
        requestingLocation = requesting
    }

    fun isGpsEnabled(): Boolean = locationHelper.isLocationAvailable(context)

    fun selectLocation(location: SavedLocation) {
        // How the previous selection is cleared is left to the DAO; the observed list then carries
        // the change to location.
        viewModelScope.launch { dao.select(location.id) }
    }

    /** Saves a searched location at the end of the list; the result is true once it is stored. */
    fun addLocation(location: SavedLocation): LiveData<Boolean> = liveData {
        // true is emitted only after the write, so an observer seeing it can rely on the row being
        // there.
        store(location)
        emit(true)
    }

    fun saveLocation(location: SavedLocation?) {
        // A null location is ignored.
        location?.let { viewModelScope.launch { store(it) } }
    }

    /**
     * Appends: position is the current row count, e.g. with three saved it gets 3. The copy is
     * unselected, saved and no longer a search hit, and upsert overwrites a row with the same id.
     */
    private suspend fun store(location: SavedLocation) =
        dao.upsert(location.copy(position = dao.getAll().size, isSelected = false, isSaved = true, isSearched = false))

    /** The location's current conditions, from its forecast. */
    fun fetchCurrentConditions(location: SavedLocation?) {
        // The previous fetch is cancelled first, so a slow older reply can't replace a newer one.
        currentConditionsJob?.cancel()
        mutableCurrentConditions.value = ApiResult.Loading
        // A null location leaves the state at Loading.
        location ?: return
        currentConditionsJob = viewModelScope.launch {
            val result = contentRepository.getForecast(urlHelper.weatherUrl, location.latitude, location.longitude)
            // Success only when the forecast has current conditions. Otherwise Error carries the
            // repository's exception, or NoSuchElementException when the call succeeded without
            // conditions.
            mutableCurrentConditions.value = result.dataOrNull()?.currentConditions
                ?.let { ApiResult.Success(CurrentConditionsUIModel(it.imperialTemperature(), it.metricTemperature(), it.conditionDescription())) }
                ?: ApiResult.Error((result as? ApiResult.Error)?.exception ?: NoSuchElementException("No conditions"))
        }
    }

    fun saveLocationOrder(locations: ArrayList<SavedLocation>) {
        // Positions follow list order, e.g. the item dragged to the top gets 0.
        viewModelScope.launch { dao.upsertAll(locations.mapIndexed { index, location -> location.copy(position = index) }) }
    }

    /** Deleting the selected location selects the first one left. */
    fun deleteLocation(location: SavedLocation) {
        // Only the row is removed here; no new selection is written.
        viewModelScope.launch { dao.remove(location) }
    }

    fun updateLocation(location: SavedLocation) {
        // Writes the entry as given, including its position and flags.
        viewModelScope.launch { dao.upsert(location) }
    }

    /** Lists the served locations matching the query; an empty query lists none. */
    fun searchLocations(query: String) {
        searchJob?.cancel()
        // Whitespace-only queries also give an empty Success without a request.
        if (query.isBlank()) {
            searchResults.value = ApiResult.Success(arrayListOf())
            return
        }
        searchResults.value = ApiResult.Loading
        searchJob = viewModelScope.launch {
            // The query is percent-encoded, e.g. a space becomes %20.
            val url = "${urlHelper.weatherUrl}locations?query=${Uri.encode(query)}"
            searchResults.value = when (val result = contentRepository.get(url, ListSerializer(SavedLocation.serializer()))) {
                is ApiResult.Success -> ApiResult.Success(ArrayList(result.data.map { it.copy(isSaved = false, isSearched = true) }))
                is ApiResult.Error -> result
                // Passed through so the when covers every ApiResult case.
                ApiResult.Loading -> ApiResult.Loading
            }
        }
    }

    /**
     * Without the permission it asks for it through [requestPermission], whose result the caller handles. With it,
     * the callback hears true once location is on; when it is off, the settings dialog is asked for through
     * [intentSenderRequest], or the callback hears false where the settings can't be changed from here.
     */
    fun requestLocationPermission(
        fragment: Fragment,
        requestPermission: ActivityResultLauncher<Array<String>>,
        intentSenderRequest: ActivityResultLauncher<IntentSenderRequest>,
        callback: (Boolean) -> Unit,
    ) {
        // The fragment must be attached, or requireContext throws.
        val context = fragment.requireContext()
        when {
            // Only the permission request is launched here; callback isn't called on this path.
            !locationHelper.hasLocationPermission(context) -> requestPermission.launch(LOCATION_PERMISSIONS)
            // Location already on: callback(true) without a settings check.
            locationHelper.isLocationEnabled(context) -> callback(true)
            else -> {
                // This request only asks the settings client whether balanced-power location is
                // possible; its 0 interval is never used for updates.
                val request = LocationSettingsRequest.Builder()
                    .addLocationRequest(LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 0).build())
                    .build()
                LocationServices.getSettingsClient(fragment.requireActivity()).checkLocationSettings(request)
                    .addOnSuccessListener { callback(true) }
                    .addOnFailureListener { e ->
                        if (e is ResolvableApiException) {
                            // The dialog's result goes to the caller's launcher, not to callback.
                            intentSenderRequest.launch(IntentSenderRequest.Builder(e.resolution).build())
                        } else {
                            // Failures that no dialog can resolve report false.
                            callback(false)
                        }
                    }
            }
        }
    }

    /**
     * As [requestLocationPermission], then stores the device's fix as the current location and selects it; the
     * callback tells whether a fix was stored.
     */
    fun requestCurrentLocation(
        fragmentOrActivity: Fragment,
        multiplePermissionLauncher: ActivityResultLauncher<Array<String>>,
        intentSenderLauncher: ActivityResultLauncher<IntentSenderRequest>,
        updateCallback: (Boolean) -> Unit,
    ) = requestLocationPermission(fragmentOrActivity, multiplePermissionLauncher, intentSenderLauncher) { enabled ->
        if (enabled) fetchCurrentLocation(updateCallback) else updateCallback(false)
    }

    /** Runs onGranted once background location is allowed, asking for it first when it is not. */
    fun requestBackgroundLocation(fragment: Fragment, launcher: ActivityResultLauncher<String>, onGranted: () -> Unit) {
        val permission = Manifest.permission.ACCESS_BACKGROUND_LOCATION
        // Checked with the application context; onGranted runs only when permission was already
        // granted, otherwise the caller handles the launcher's result.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            onGranted()
        } else {
            launcher.launch(permission)
        }
    }

    @SuppressLint("MissingPermission")
    private fun fetchCurrentLocation(callback: (Boolean) -> Unit) {
        // A single fix is asked for, not updates.
        val manager = context.getSystemService(LocationManager::class.java)!!
        // getProviders(true) lists only enabled providers; the first is taken whatever its
        // accuracy, and none enabled reports false.
        val provider = manager.getProviders(true).firstOrNull() ?: return callback(false)
        // No cancellation signal is given, and the reply comes on the main thread.
        LocationManagerCompat.getCurrentLocation(manager, provider, null as android.os.CancellationSignal?,
            ContextCompat.getMainExecutor(context)) { fix ->
            if (fix == null) {
                // No fix: false, and nothing is written.
                callback(false)
            } else {
                // The row is written before it is selected, and callback(true) runs only after
                // both.
                viewModelScope.launch {
                    dao.updateCurrentLocation(fix.latitude, fix.longitude)
                    dao.select(SavedLocation.CURRENT_LOCATION_ID)
                    callback(true)
                }
            }
        }
    }

    companion object {
        /**
         * Fine and coarse are asked together, so the user may grant either.
         */
        val LOCATION_PERMISSIONS =
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }
}
