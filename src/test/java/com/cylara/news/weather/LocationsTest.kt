/*
 * Exercises the Weather tab's saved-locations screens through the shared WeatherApp harness. It
 * covers searching for and adding a place, switching its alerts, reordering and deleting it, and
 * the limits on adding and deleting. It also covers the compose save dialog and current-location
 * updates delivered by broadcast. WeatherApp.start clears the database, so each test begins with
 * only the configured Dallas location. Database checks go through db(), which runs a DAO call on a
 * worker thread and returns its result or rethrows its exception. UI steps are followed by
 * WeatherApp.settle so the looper and background work catch up before any assertion.
 */
package com.cylara.news.weather

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.cylara.news.ui.locations.SaveLocationDialog
import androidx.fragment.app.DialogFragment
import com.cylara.news.data.room.NbcRoomDatabase
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.utils.LocationUpdateUtils
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.LocationResult
import com.nbcuni.nbcots.nbcdfw.android.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J11: locations searched, added, deleted and kept within their limits from the Weather tab; J15: location updates. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LocationsTest {
    private val weatherApp = WeatherApp()

    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * A getter, so the database singleton is looked up on each use, after WeatherApp.start has
     * initialized it.
     */
    private val dao get() = NbcRoomDatabase.getInstance().locationDao()

    @Before
    fun setUp() {
        weatherApp.start()
    }

    @After
    fun tearDown() = weatherApp.stop()

    /**
     * Keeps DAO calls off the test's main thread. block runs on a new thread that is joined at
     * once, and runCatching carries any failure back so getOrThrow rethrows it here.
     */
    private fun <T> db(block: suspend () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching { runBlocking { block() } } }.apply { start() }.join()
        return result!!.getOrThrow()
    }

    private fun openLocations() {
        weatherApp.weather.requireView().requireViewById<android.view.View>(R.id.locations).performClick()
        WeatherApp.settle()
    }

    private fun search(query: String) {
        val search = weatherApp.activity.requireViewById<EditText>(R.id.searchView)
        search.requestFocus()
        search.setText(query)
        // The server returns places only for the exact query "spring". The wait ends once the
        // served Springfield, IL result is on screen.
        com.cylara.news.StartTest.await { weatherApp.shown("Springfield, IL") != null }
    }

    /**
     * Reads the message text of a dialog shown by the location settings fragment under the given
     * tag. It fails with a null or cast error if no dialog has that tag.
     */
    private fun dialogText(tag: String): String {
        val dialog = weatherApp.child<com.cylara.news.weather.settings.LocationSettingsFragment>(
            com.cylara.news.weather.settings.LocationSettingsFragment::class.java.name)!!
            .childFragmentManager.findFragmentByTag(tag) as DialogFragment
        return dialog.requireView().requireViewById<android.widget.TextView>(R.id.messageText).text.toString()
    }

    @Test
    fun searchedLocationIsAddedToTheTabsThenDeleted() {
        openLocations()
        search("spring")
        weatherApp.tap("Springfield, IL")
        val add = weatherApp.child<com.cylara.news.weather.settings.LocationSettingsFragment>(
            com.cylara.news.weather.settings.LocationSettingsFragment::class.java.name)!!
            .childFragmentManager.findFragmentByTag("AddLocationFragment") as DialogFragment
        add.requireView().requireViewById<android.view.View>(R.id.addButton).performClick()
        WeatherApp.settle()
        // The added place is stored after the default Dallas entry.
        assertEquals(listOf("Dallas", "Springfield, IL"), db { dao.getAll() }.map { it.name })
        assertNotNull(weatherApp.shown("Springfield, IL"))

        // Alerts off for the added location, then it is deleted.
        val rows = weatherApp.activity.requireViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        // Row 1 is the added location. Switching its alerts off should store alertsEnabled false
        // on the last stored row.
        rows.getChildAt(1).requireViewById<SwitchCompat>(R.id.alerts).performClick()
        WeatherApp.settle()
        assertEquals(false, db { dao.getAll() }.last().alertsEnabled)
        weatherApp.tap("Organize")

        // A drag of the added row above the first stores the new order (the drag's touches are the widget's own; its callback is called as they would call it).
        val settings = weatherApp.child<com.cylara.news.weather.settings.LocationSettingsFragment>(
            com.cylara.news.weather.settings.LocationSettingsFragment::class.java.name)!!
        // The callback is a private field of the fragment, so it is read by reflection. The string
        // must match the field's name in the fragment.
        val drag = settings.javaClass.getDeclaredField("locationTouchCallBack").apply { isAccessible = true }
            .get(settings) as com.cylara.news.weather.settings.LocationTouchCallback
        val dragged = rows.getChildViewHolder(rows.getChildAt(1))
        // onMove followed by clearView stands for a drag and its release. The stored order is
        // checked only after both have run.
        drag.onMove(rows, dragged, rows.getChildViewHolder(rows.getChildAt(0)))
        drag.clearView(rows, dragged)
        WeatherApp.settle()
        assertEquals(listOf("Springfield, IL", "Dallas"), db { dao.getAll() }.map { it.name })

        // After the reorder, row 0 is Springfield, so this deletes it and leaves Dallas.
        rows.getChildAt(0).requireViewById<android.view.View>(R.id.delete).performClick()
        WeatherApp.settle()
        assertEquals(listOf("Dallas"), db { dao.getAll() }.map { it.name })
    }

    @Test
    fun eleventhLocationAndDeletingTheLastOneAreRefused() {
        openLocations()
        weatherApp.tap("Organize")
        // With only one location stored, deleting is refused with delete_location_msg and the row
        // stays.
        weatherApp.tap("Delete")
        assertEquals(weatherApp.app.getString(R.string.delete_location_msg), dialogText("MessageDialogFragment"))
        assertEquals(1, db { dao.getAll() }.size)

        // Nine more rows make ten together with Dallas, so the next add runs into the limit.
        db { dao.upsertAll((1..9).map { SavedLocation("id$it", "Place $it", 0.0, 0.0, it) }) }
        weatherApp.tap("Done")
        search("spring")
        weatherApp.tap("Springfield, IL")
        assertEquals(weatherApp.app.getString(R.string.max_count_reached), dialogText("MessageDialogFragment"))
        // The count is still ten: the eleventh location was refused with max_count_reached.
        assertEquals(10, db { dao.getAll() }.size)
    }

    @Test
    fun saveLocationDialogShowsConditionsAndSavesASearchedLocationWhenSkippingToForecast() {
        val picked = SavedLocation("spr", "Springfield, IL", 39.8, -89.64, isSaved = false, isSearched = true)
        // Held in compose state, so assigning it below recomposes the dialog with the new saved
        // flag.
        var location by mutableStateOf(picked)
        var movedToForecast = false
        weatherApp.activity.addContentView(ComposeView(weatherApp.activity).apply {
            setContent { SaveLocationDialog(location, onBack = {}, onMoveToForecast = { movedToForecast = true }, onBackgroundColorChange = {}) }
        }, android.view.ViewGroup.LayoutParams(-1, -1))
        // 30° is the Fahrenheit temperature served for latitude 39.8, so the wait ends once the
        // picked place's conditions have loaded.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("30°").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Skip to forecast").performClick()
        compose.waitForIdle()
        assert(movedToForecast)
        // Skipping to the forecast from an unsaved, searched location stores it with isSaved true.
        // The write happens asynchronously, so the test polls for it.
        com.cylara.news.StartTest.await { db { dao.getAll() }.any { it.id == "spr" && it.isSaved } }

        // A location already saved moves on to its forecast with no question.
        movedToForecast = false
        location = picked.copy(isSaved = true)
        compose.waitForIdle()
        compose.onNodeWithText("Skip to forecast").performClick()
        compose.waitForIdle()
        assert(movedToForecast)
    }

    @Test
    fun newestFixBecomesTheCurrentLocationAndIsDroppedWhenLocationIsSwitchedOff() {
        fun fix(latitude: Double) = Location("fused").apply { this.latitude = latitude; longitude = -96.0 }
        val intent = Intent(LocationUpdateUtils.ACTION_PROCESS_UPDATES).setPackage(weatherApp.app.packageName)
        // Two fixes arrive in one result, oldest first. The stored current location is expected to
        // take the later one, at latitude 33.0.
        SafeParcelableSerializer.serializeToIntentExtra(LocationResult.create(listOf(fix(30.0), fix(33.0))), intent,
            "com.google.android.gms.location.EXTRA_LOCATION_RESULT_BYTES")
        // The package is set explicitly so this implicit broadcast is delivered to the app's own
        // receiver.
        weatherApp.app.sendBroadcast(intent)
        com.cylara.news.StartTest.await { db { dao.getAll() }.any { it.id == SavedLocation.CURRENT_LOCATION_ID } }
        assertEquals(33.0, db { dao.getAll() }.first { it.id == SavedLocation.CURRENT_LOCATION_ID }.latitude, 0.0)
        // The alerts of the saved locations were fetched again.
        com.cylara.news.StartTest.await { weatherApp.requests().any { it.contains("forecast?latitude=33.0") } }

        // Switches location off on the shadow LocationManager and then announces
        // PROVIDERS_CHANGED. The app should then remove the current-location row.
        shadowOf(weatherApp.app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        weatherApp.app.sendBroadcast(Intent("android.location.PROVIDERS_CHANGED").setPackage(weatherApp.app.packageName))
        com.cylara.news.StartTest.await { db { dao.getAll() }.none { it.id == SavedLocation.CURRENT_LOCATION_ID } }
    }
}
