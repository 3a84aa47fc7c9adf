package com.cylara.news.weather.interactiveradar

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.forEach
import com.cylara.news.core.extensions.dpToPx
import com.cylara.news.core.extensions.locationOf
import com.cylara.news.home.databinding.RadarTimelineDialogBinding
import com.cylara.news.home.databinding.RadarTimelineSelectorBinding
import com.nbcuni.nbcots.nbcdfw.android.R
import com.wsi.mapsdk.map.WSIMapRasterLayer
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode
import com.wsi.mapsdk.map.WSIMapView

/**
 * A custom view for the WSIMapView that shows if the map is past / future.
 * On click will show a modal dialog with three options (past/future/both).
 * The user can select between the options.
 */
class RadarTimelineSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes), View.OnClickListener {
    /**
     * Inflated and attached to this layout, so binding.root is the clickable selector itself.
     */
    private val binding = RadarTimelineSelectorBinding.inflate(LayoutInflater.from(context), this, true)
    private var timeDisplayMode: WSIMapRasterLayerTimeDisplayMode? = null
    private var mapView: WSIMapView? = null
    private var timelineDialog: Dialog? = null

    /**
     * Listen for click on the root view and show the modal dialog if the map
     * has both past and future layers.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Same rule as updateTimelineVisibility: the picker opens only when the active layer has
        // both past and future. Otherwise a click does nothing.
        binding.root.setOnClickListener {
            // showModePicker(it) only if mapView has both past and future layers
            if (mapView?.wsiMap?.activeRasterLayer?.hasPast() == true &&
                mapView?.wsiMap?.activeRasterLayer?.hasFuture() == true
            ) {
                showModePicker(it)
            }
        }
    }

    /**
     * Set the WSIMapView to the current view
     * set the timeline mode
     * set layer visibility
     */
    fun setWsiMapView(wsiMapView: WSIMapView) {
        mapView = wsiMapView
        // mapView is assigned first, so setTimeDisplayMode writes the mode it just read back to
        // this same map.
        setTimeDisplayMode(wsiMapView.wsiMap.activeRasterLayerTimeDisplayMode)
        updateTimelineVisibility(wsiMapView.wsiMap.activeRasterLayer)
    }

    /**
     * Get the icon for the current activeMode
     */
    private fun getIconForMode(activeMode: WSIMapRasterLayerTimeDisplayMode?): Int {
        return when (activeMode) {
            WSIMapRasterLayerTimeDisplayMode.PAST -> {
                R.drawable.ic_past
            }
            WSIMapRasterLayerTimeDisplayMode.FUTURE -> {
                R.drawable.ic_future
            }
            else -> {
                // Both null and PAST_FUTURE fall through to "both".
                R.drawable.ic_both
            }
        }
    }

    /**
     * Get the text for the current activeMode
     */
    private fun getLabelForMode(activeMode: WSIMapRasterLayerTimeDisplayMode?): String {
        return when (activeMode) {
            WSIMapRasterLayerTimeDisplayMode.PAST -> {
                context.getString(R.string.past)
            }

            WSIMapRasterLayerTimeDisplayMode.FUTURE -> {
                context.getString(R.string.future)
            }

            else -> {
                context.getString(R.string.both)
            }
        }
    }

    /**
     * If we don't have both past and future (i.e., just past or just future) we don't
     * need to show this view so in that case we will set it to gone
     */
    fun updateTimelineVisibility(layer: WSIMapRasterLayer?) {
        // A null layer leaves the current visibility unchanged.
        layer?.let {
            if (it.hasPast() && it.hasFuture()) {
                binding.timelineContainer.visibility = VISIBLE
            } else {
                binding.timelineContainer.visibility = GONE
            }
        }
    }

    /**
     * Show a modal at the bottom right side of the map with the options
     * for the user to select (past/future/both)
     */
    private fun showModePicker(anchorView: View) {
        // Each click builds a new dialog, and timelineDialog keeps only the latest one for onClick
        // and onDetachedFromWindow to dismiss.
        timelineDialog = Dialog(context).apply {
            // The parent is passed with attachToRoot false, so layout params resolve against this
            // layout without adding the view to it.
            val dialogLayout = RadarTimelineDialogBinding.inflate(LayoutInflater.from(context), this@RadarTimelineSelector, false)
            // Window features must be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(dialogLayout.root)

            positionDialog(this, anchorView)

            dialogLayout.container.forEach { option ->
                if (option is TextView) {
                    // Options are matched by their displayed text, so each option's text must
                    // equal the label getLabelForMode returns for its mode.
                    option.isSelected = option.text == getLabelForMode(timeDisplayMode)
                }
            }

            dialogLayout.bothOption.setOnClickListener(this@RadarTimelineSelector)
            dialogLayout.futureOption.setOnClickListener(this@RadarTimelineSelector)
            dialogLayout.pastOption.setOnClickListener(this@RadarTimelineSelector)

            show()
        }
    }

    /**
     * Position the dialog on the bottom right side over the anchor view
     */
    private fun positionDialog(dialog: Dialog, anchorView: View) {
        dialog.window?.apply {
            // A transparent background with no dimming keeps the map visible around the picker.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            // Get the anchor view location
            val location = anchorView.locationOf()
            val anchorX = location[0]
            val anchorY = location[1]

            // Get screen dimensions
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels
            val screenHeight = Resources.getSystem().displayMetrics.heightPixels

            // Set the window attributes
            val params = attributes
            // With BOTTOM|END gravity, x is measured from the right edge and y from the bottom.
            // For example, screenWidth 1080, anchorX 900, width 150 and 2.dpToPx() of 6 give x =
            // 24. With screenHeight 2340 and anchorY 2000, y = 340, so the dialog's bottom sits at
            // the anchor's top.
            params?.gravity = Gravity.BOTTOM or Gravity.END
            params?.x = screenWidth - (anchorX + anchorView.width + 2.dpToPx())
            params?.y = screenHeight - anchorY
        }
    }

    /**
     * Save the new mode, set the icon and text
     */
    private fun setTimeDisplayMode(activeMode: WSIMapRasterLayerTimeDisplayMode?) {
        timeDisplayMode = activeMode
        binding.modeLabel.text = getLabelForMode(activeMode)
        binding.modeIcon.setImageResource(getIconForMode(activeMode))
        // Before setWsiMapView is called, only the label and icon change.
        mapView?.wsiMap?.activeRasterLayerTimeDisplayMode = activeMode
    }

    /**
     * Handle the click on a modal dialog.
     * Update the WSIMapView active mode
     * Update the current view
     * Dismiss the modal dialog
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bothOption -> setTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE)
            R.id.futureOption -> setTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.FUTURE)
            R.id.pastOption -> setTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.PAST)
        }
        // Dismissed once an option is picked.
        timelineDialog?.dismiss()
    }

    /**
     * If the view is detached from the window, dismiss the modal dialog
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Dismissed here so the dialog doesn't stay on screen after the selector leaves its
        // window.
        timelineDialog?.dismiss()
    }
}
