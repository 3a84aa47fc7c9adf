/*
 * Binds a timeline seek bar and a play/pause button to the active raster layer of a WSI map view,
 * so that the slider, time labels and playback mode stay in step and play, pause and completion
 * are reported to analytics. attach() must run first: it hands in the map view and a listener
 * registry, applies the saved time display mode and registers RasterLayerListener. Map events then
 * flow through that listener, which stores the latest loop times, sizes and moves the slider and
 * rewrites the labels. User drags go through SeekBarListener, which pauses looping while the thumb
 * moves. The saved display mode in PreferenceStorage is read at attach and written back each time
 * loop times arrive.
 */
package com.cylara.news.weather.interactiveradar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.analytics.adobe.WeatherClickType
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.ConnectivityExtensions
import com.cylara.news.home.databinding.WeatherRadarBinding
import com.nbcuni.nbcots.nbcdfw.android.R
import com.wsi.mapsdk.map.WSIMapRasterLayer
import dagger.hilt.android.AndroidEntryPoint
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode
import com.wsi.mapsdk.map.WSIMapSelectMode
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.map.WSIRasterLayerLoopTimes
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@AndroidEntryPoint(BaseRadarView::class)
class RadarTimeLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : Hilt_RadarTimeLineView(context, attrs, defStyleAttr) {


    /**
     * The first access inflates the layout and attaches it to this view. Later accesses reuse that
     * same binding.
     */
    private val binding: WeatherRadarBinding by lazy {
        WeatherRadarBinding.inflate(LayoutInflater.from(context), this, true)
    }
    /**
     * Set only by attach(); every map call below throws if it runs before attach, which is why
     * reset() checks isInitialized.
     */
    private lateinit var wsiMapView: WSIMapView
    /**
     * The wall-clock time most recently passed to setActiveRasterLayerTilesTime.
     */
    private var tilesTimeMilli: Long = 0L
    /**
     * Records that looping was on when a drag began, so the drag's end can restart it.
     */
    private var wasLoopingBeforeSeek: Boolean = false
    /**
     * Armed by a play press and cleared once a completion event is sent.
     */
    private var trackCompletion: Boolean = false

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var preferenceStorage: PreferenceStorage
    /**
     * True at start and after each layer change. The next loop-times event then refreshes the
     * tiles time instead of requesting frame -1.
     */
    private var firstLoadPending: Boolean = true
    private val seekBarListener = SeekBarListener()
    private val mapViewListener = RasterLayerListener()
    /**
     * Null until attach(), so window attach and detach do nothing before then.
     */
    private var mapListener: MapListenerRegistry? = null
    /**
     * Latest loop times from the frame callback. While this is null, isProgressAtNow() is false
     * and the indicator keeps its old text.
     */
    private var loopTimes: WSIRasterLayerLoopTimes? = null

    /**
     * A zero time shows the localized placeholder string. Any other value is formatted as 12-hour
     * hh:mm with no AM/PM marker.
     */
    private fun formatTime(millis: Long): String =
        if (millis == 0L) context.getString(R.string.time_00_00_am) else TIME_FORMAT.format(Date(millis))

    private companion object {
        val TIME_FORMAT = SimpleDateFormat("hh:mm", Locale.US)
    }


    /**
     * Gives the index of the "now" frame. For example, a start of 0, a nowStart of 3,600,000 and a
     * step of 600,000 give index 6. A zero step returns 0 instead of dividing by zero.
     */
    private fun frameIndex(times: WSIRasterLayerLoopTimes): Int {
        val step = times.stepMilli
        return if (step == 0L) 0 else ((times.nowStartMilli - times.startMilli) / step).toInt()
    }

    /**
     * True only when loop times are known and the slider sits exactly on the now frame.
     */
    fun isProgressAtNow(): Boolean =
        loopTimes?.let { binding.timelineSeekBar.progress == frameIndex(it) } ?: false

    private fun isLooping(): Boolean =
        wsiMapView.wsiMap.activeRasterLayerDataDisplayMode == WSIMapRasterLayerDataDisplayMode.LOOPING


    private fun startLooping() {
        wsiMapView.wsiMap.activeRasterLayerDataDisplayMode = WSIMapRasterLayerDataDisplayMode.LOOPING
    }


    /**
     * Pauses only if attach() has run and looping is on, so it is safe to call before attach. It
     * then rewinds the slider and puts the placeholder time on both labels.
     */
    fun reset() {
        if (::wsiMapView.isInitialized && isLooping()) {
            pause()
        }
        binding.timelineSeekBar.progress = 0
        binding.startTimeLabel.text = context.getString(R.string.time_00_00_am)
        binding.endTimeLabel.text = context.getString(R.string.time_00_00_am)
    }


    /**
     * The connection speed flag is set on the data manager before the frame looping limit is
     * applied.
     */
    private fun configureLoopingLimits() {
        val dataManager = wsiMapView.wsiMap.dataManager
        dataManager.isFastConnection = ConnectivityExtensions.isFastConnection(context)
        wsiMapView.wsiMapViewController.setRasterLayerFrameLoopingLimit(12, 5)
    }


    /**
     * Points the active layer's tiles at the current wall-clock time, using FLOOR as the select
     * mode.
     */
    private fun updateTilesTime() {
        tilesTimeMilli = System.currentTimeMillis()
        wsiMapView.wsiMap.setActiveRasterLayerTilesTime(tilesTimeMilli, WSIMapSelectMode.FLOOR)
    }


    /**
     * Registers the map listener right away. It also applies the saved display mode and requests
     * frame -1, the same request made after display mode changes.
     */
    fun attach(wsiMapView: WSIMapView, listener: MapListenerRegistry) {
        this.wsiMapView = wsiMapView
        binding.timelineSelector.setWsiMapView(wsiMapView)
        this.mapListener = listener
        listener.register(mapViewListener)
        wsiMapView.wsiMap.activeRasterLayerTimeDisplayMode = selectedPlayBackModeFromPreference
        wsiMapView.wsiMap.setActiveRasterLayerTilesFrame(-1)
    }

    /**
     * Turns the saved mode into analytics wording. Any value other than PAST_FUTURE or FUTURE,
     * null included, reports "past".
     */
    private val playModeTextForTracking: String
        get() = when (preferenceStorage.radarTimeDisplayMode()) {
            WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE.name -> "both"
            WSIMapRasterLayerTimeDisplayMode.FUTURE.name -> "future"
            else -> "past"
        }

    /**
     * The live radar string becomes the fixed English "Live Radar". A missing selection becomes an
     * empty string.
     */
    private val selectedLayer: String
        get() = if (preferenceStorage.getSelectedLayer() == context.getString(R.string.live_radar)) {
            "Live Radar"
        } else {
            preferenceStorage.getSelectedLayer().orEmpty()
        }

    /**
     * An unknown or missing preference falls back to PAST.
     */
    private val selectedPlayBackModeFromPreference: WSIMapRasterLayerTimeDisplayMode
        get() {
            val mode = preferenceStorage.radarTimeDisplayMode()
            return when (mode) {
                WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE.name -> WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE
                WSIMapRasterLayerTimeDisplayMode.FUTURE.name -> WSIMapRasterLayerTimeDisplayMode.FUTURE
                else -> WSIMapRasterLayerTimeDisplayMode.PAST
            }
        }


    private fun pause() {
        wsiMapView.wsiMap.activeRasterLayerDataDisplayMode = WSIMapRasterLayerDataDisplayMode.STATIC
    }


    /**
     * At the now frame, the indicator shows "now" and looping is stopped, so playback halts there.
     * Otherwise the time is found by linear interpolation with integer division. For example,
     * start 0, end 7,200,000 and 12 frames give 600,000 per frame, so progress 5 shows 3,000,000.
     */
    private fun updateIndicator(atNow: Boolean) {
        if (atNow) {
            binding.timelineSeekBar.setIndicatorText(context.getString(R.string.now))
            if (isLooping()) {
                pause()
            }
        } else {
            val times = loopTimes ?: return
            val rangeMilli = times.endMilli - times.startMilli
            val stepCount = wsiMapView.wsiMap.frameCount
            val progress = binding.timelineSeekBar.progress
            val time = when (progress) {
                0 -> times.startMilli
                stepCount -> times.endMilli
                else -> times.startMilli + (rangeMilli / stepCount) * progress
            }
            binding.timelineSeekBar.setIndicatorText(formatTime(time))
        }
    }


    /**
     * The mode carried by the loop times drives the map's display mode and is saved as the
     * preference. Hour labels are measured from now and truncated: a start 3.5 hours ago reads "-
     * 3 H".
     */
    private fun updateTimeLabelsFor(times: WSIRasterLayerLoopTimes) {
        when (times.pastFutureMode) {
            WSIMapRasterLayerTimeDisplayMode.PAST.name -> {
                wsiMapView.wsiMap.activeRasterLayerTimeDisplayMode = WSIMapRasterLayerTimeDisplayMode.PAST
                preferenceStorage.saveRadarTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.PAST.name)
                binding.startTimeLabel.text =
                    "- ${TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - times.startMilli)} H"
                binding.endTimeLabel.text = context.getString(R.string.now)
            }

            WSIMapRasterLayerTimeDisplayMode.FUTURE.name -> {
                wsiMapView.wsiMap.activeRasterLayerTimeDisplayMode = WSIMapRasterLayerTimeDisplayMode.FUTURE
                preferenceStorage.saveRadarTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.FUTURE.name)
                binding.startTimeLabel.text = context.getString(R.string.now)
                binding.endTimeLabel.text =
                    "+ ${TimeUnit.MILLISECONDS.toHours(times.endMilli - System.currentTimeMillis())} H"
            }

            else -> {
                wsiMapView.wsiMap.activeRasterLayerTimeDisplayMode = WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE
                preferenceStorage.saveRadarTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE.name)
                binding.startTimeLabel.text =
                    "- ${TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - times.startMilli)} H"
                binding.endTimeLabel.text =
                    "+ ${TimeUnit.MILLISECONDS.toHours(times.endMilli - System.currentTimeMillis())} H"
            }
        }
        // Hands the map view to the selector again after the mode set above.
        binding.timelineSelector.setWsiMapView(wsiMapView)
    }


    private fun onPlayButtonClicked(view: View) {
        // Starting playback arms completion tracking; pausing disarms it.
        trackCompletion = !isLooping()
        // The label combines the click type, the play mode words and the localized layer name.
        val clickType: WeatherClickType
        if (isLooping()) {
            pause()
            clickType = WeatherClickType.PAUSE_RADAR
        } else {
            startLooping()
            clickType = WeatherClickType.PLAY_RADAR
        }
        val timeDisplayType = playModeTextForTracking
        val layerName = RadarLayerLocalizer.localize(context, "wsi_Layer", selectedLayer)
        val label = "$clickType $timeDisplayType radar - $layerName"
        analyticsManager.trackAction(
            ActionModule.WEATHER_CLICK,
            label
        )
    }

    /**
     * Registering here and unregistering on detach means map events reach this view only while it
     * is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mapListener?.register(mapViewListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mapListener?.unregister(mapViewListener)
    }

    /**
     * Click and seek bar listeners are wired here, so they exist only when the view is inflated
     * from XML.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        isClickable = true
        setRippleColorResource(R.color.transparent)
        binding.playPauseButton.setOnClickListener { onPlayButtonClicked(it) }
        binding.timelineSeekBar.setOnSeekBarChangeListener(seekBarListener)
    }

    private inner class SeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Runs for both user and programmatic changes. Reaching the now frame during playback
            // therefore pauses the map.
            updateIndicator(isProgressAtNow())
        }

        /**
         * Looping is stopped during a drag so frame callbacks do not move the thumb under the
         * finger.
         */
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            if (isLooping()) {
                wasLoopingBeforeSeek = true
                pause()
            }
        }

        /**
         * The map jumps to the released frame first, then looping resumes only if it was on when
         * the drag began.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            wsiMapView.wsiMap.setActiveRasterLayerTilesFrame(seekBar.progress)
            if (wasLoopingBeforeSeek) {
                wasLoopingBeforeSeek = false
                startLooping()
            }
        }
    }

    private inner class RasterLayerListener : RadarEventListener {
        /**
         * Stops playback, reapplies the limits and the tiles time, then re-arms firstLoadPending
         * for the new layer.
         */
        override fun onActiveRasterLayerChanged(rasterLayer: WSIMapRasterLayer) {
            pause()
            configureLoopingLimits()
            binding.timelineSelector.updateTimelineVisibility(rasterLayer)
            updateTilesTime()
            firstLoadPending = true
        }

        override fun onActiveRasterLayerDataDisplayModeChanged(mode: WSIMapRasterLayerDataDisplayMode?) {
            // A null mode shows the play icon.
            val drawable = if (mode == WSIMapRasterLayerDataDisplayMode.LOOPING) {
                R.drawable.ic_pause
            } else {
                R.drawable.ic_play
            }
            binding.playPauseButton.setImageResource(drawable)
        }

        override fun onActiveRasterLayerTimeDisplayModeChanged(
            displayMode: WSIMapRasterLayerTimeDisplayMode
        ) {
            // A mode change stops playback, rewinds the slider and refreshes the tiles time before
            // requesting frame -1.
            if (isLooping()) {
                pause()
            }
            binding.timelineSeekBar.progress = 0
            updateTilesTime()
            wsiMapView.wsiMap.setActiveRasterLayerTilesFrame(-1)
        }

        override fun onActiveRasterLayerTilesFrameChanged(
            playIndex: Int,
            totalPlaySteps: Int,
            playTimeMilli: Long,
            imageTimeMilli: Long,
            loopTimes: WSIRasterLayerLoopTimes?
        ) {
            // Stored even when null, which makes isProgressAtNow() false.
            this@RadarTimeLineView.loopTimes = loopTimes
            // Progress is a zero-based frame index, so 12 play steps give a slider range of 0 to
            // 11.
            binding.timelineSeekBar.max = totalPlaySteps - 1
            binding.timelineSeekBar.progress = playIndex

            // Without loop times, the now marker and labels keep their previous values.
            val times = loopTimes ?: return

            binding.timelineSeekBar.setNowIndex(frameIndex(times))
            updateTimeLabelsFor(times)

            // FUTURE ends on the last frame, PAST one frame before now, and PAST_FUTURE on the now
            // frame itself. With a now index of 6, PAST stops at index 5.
            val stopped = when (wsiMapView.wsiMap.activeRasterLayerTimeDisplayMode) {
                WSIMapRasterLayerTimeDisplayMode.FUTURE -> playIndex == totalPlaySteps - 1
                WSIMapRasterLayerTimeDisplayMode.PAST -> playIndex == frameIndex(times) - 1
                else -> playIndex == frameIndex(times)
            }
            // trackCompletion is set only by the play button, so completion is tracked at most once per
            // press.
            if (stopped && trackCompletion) {
                trackCompletion = false
                val timeDisplayType = playModeTextForTracking
                // Label form: "<mode words> radar complete - <localized layer>".
                val label =
                    "$timeDisplayType radar complete" + " - " + RadarLayerLocalizer.localize(
                        context,
                        "wsi_Layer",
                        selectedLayer
                    )
                analyticsManager.trackAction(
                    ActionModule.WEATHER_CLICK,
                    label
                )
            }
        }

        /**
         * The first loop-times event after a load or layer change refreshes the tiles time. Later
         * events request frame -1.
         */
        override fun onActveRasterLayerLoopTimesChanged(times: WSIRasterLayerLoopTimes?) {
            if (firstLoadPending) {
                updateTilesTime()
                firstLoadPending = false
            } else {
                wsiMapView.wsiMap.setActiveRasterLayerTilesFrame(-1)
            }
        }
    }

}
