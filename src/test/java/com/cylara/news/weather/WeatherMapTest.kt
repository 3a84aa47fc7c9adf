/*
 * Covers the Weather tab's radar map through the real views of a fresh WeatherApp. It checks the
 * timeline's play, pause, scrub and past or future modes, and the callout opened by tapping the
 * map. It also checks the layer and map-type choices made in the sheet. The map view's wsiMap
 * gives access to the overlays and the active raster layer. Stored preferences are checked after
 * each choice, and the last test recreates the activity to see them restored.
 */
package com.cylara.news.weather

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentContainerView
import com.cylara.news.weather.interactiveradar.RadarTimelineSeekBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.nbcuni.nbcots.nbcdfw.android.R
import com.wsi.mapsdk.map.WSIMapView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J9: the Weather tab's radar map, its timeline and the map-layer sheet. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WeatherMapTest {
    private val weatherApp = WeatherApp()

    @Before
    fun setUp() {
        weatherApp.start()
    }

    @After
    fun tearDown() = weatherApp.stop()

    /**
     * These are getters rather than fields, so after recreate they refer to the new activity's
     * views.
     */
    private val map get() = weatherApp.activity.requireViewById<WSIMapView>(R.id.mapView).wsiMap
    private val timeline get() = weatherApp.weather.requireView().requireViewById<android.view.View>(R.id.radarTimeLine)
    private fun label(id: Int) = timeline.requireViewById<TextView>(id).text.toString()

    @Test
    fun timelinePlaysPausesScrubsAndSwitchesMode() {
        assertEquals("- 2 H" to "Now", label(R.id.startTimeLabel) to label(R.id.endTimeLabel))
        val seekBar = timeline.requireViewById<RadarTimelineSeekBar>(R.id.timelineSeekBar)
        val before = seekBar.progress
        timeline.requireViewById<ImageView>(R.id.playPauseButton).performClick()
        // Playing for 700 ms of looper time should move the seek bar. After pausing, the same span
        // should leave it unchanged.
        WeatherApp.settle(700)
        assertNotEquals(before, seekBar.progress)
        timeline.requireViewById<ImageView>(R.id.playPauseButton).performClick()
        val paused = seekBar.progress
        WeatherApp.settle(700)
        assertEquals(paused, seekBar.progress)

        // Scrubbing to the first frame shows its time.
        shadowOf(seekBar).onSeekBarChangeListener.onStartTrackingTouch(seekBar)
        seekBar.progress = 0
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertEquals(0, seekBar.progress)
        // The indicator should show a two-digit hours:minutes time, and the lambda prints it if it
        // does not.
        assert(seekBar.indicatorText.matches(Regex("\\d\\d:\\d\\d"))) { seekBar.indicatorText }

        // Tapping the mode label opens a dialog. Choosing future should make the range run from
        // Now to + 1 H or + 2 H and store FUTURE.
        weatherApp.tap("Past", timeline)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.futureOption)!!.performClick()
        WeatherApp.settle()
        assertEquals("Now", label(R.id.startTimeLabel))
        assert(label(R.id.endTimeLabel).matches(Regex("\\+ [12] H")))
        assertEquals("FUTURE", weatherApp.app.preferenceStorage.radarTimeDisplayMode())
    }

    @Test
    fun aTapOnTheMapOpensTheCalloutOfTheOverlaysShownAndASecondTapClosesIt() {
        val mapView = weatherApp.activity.requireViewById<WSIMapView>(R.id.mapView)
        val holder = weatherApp.activity.requireViewById<FrameLayout>(R.id.geoCallOut)
        // An overlay is switched on first, so that a tap on the map has something to call out.
        map.allGeoOverlays.first().turnOnOverlay(mapView)
        mapView.performClick()
        WeatherApp.settle()
        assertEquals(1, holder.childCount)
        // The second, third and fourth taps run with no settle between them, so no callout details
        // arrive in between.
        mapView.performClick()
        // Opened and closed again before its details came back, it stays closed.
        mapView.performClick()
        mapView.performClick()
        WeatherApp.settle()
        assertEquals(0, holder.childCount)
    }

    @Test
    fun layerAndMapTypeChosenInTheSheetAreAppliedStoredAndRestored() {
        // The quick layer list (with its map-layers button) shows over a collapsed forecast sheet.
        BottomSheetBehavior.from(weatherApp.activity.findViewById<FragmentContainerView>(R.id.weatherForecast)!!).state =
            BottomSheetBehavior.STATE_COLLAPSED
        WeatherApp.settle()
        // The starting legend is precipitation on light, which matches the first entries of each
        // list in the config.
        assertLegend(R.drawable.legendsprecipitation4_light)
        weatherApp.tap("Map Layers")
        weatherApp.tap("Temperature")
        weatherApp.tap("Dark")
        assertEquals("Temperature", map.activeRasterLayer?.name)
        // In the sheet the chosen map type is prefixed with a check mark, and it is stored as
        // Dark.
        assertEquals("✓ Dark" to "Dark", weatherApp.shown("✓ Dark").let { (it as TextView).text.toString() } to
            weatherApp.app.preferenceStorage.getMapType())
        assertLegend(R.drawable.legendstemperature_dark)
        // The legend follows the map type while the layer stays Temperature. Dark is chosen last,
        // so it is the state kept through the recreate.
        weatherApp.tap("Light")
        assertLegend(R.drawable.legendstemperature_light)
        weatherApp.tap("Dark")

        // Recreating the activity rebuilds the map. The layer and legend are expected to come back
        // from the stored choices.
        weatherApp.controller.recreate()
        WeatherApp.settle(500)
        assertEquals("Temperature", map.activeRasterLayer?.name)
        assertLegend(R.drawable.legendstemperature_dark)
    }

    /**
     * Compares the resource the legend's drawable was created from, read through its shadow.
     */
    private fun assertLegend(drawable: Int) = assertEquals(
        drawable,
        shadowOf(weatherApp.activity.requireViewById<ImageView>(R.id.radarLegend).drawable).createdFromResId,
    )
}
