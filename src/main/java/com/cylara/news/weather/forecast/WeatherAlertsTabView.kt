/*
 * Shows a toolbar over two alert tabs, weather and school closings, each labelled with its count
 * and shown only while that count is non-zero. Count setters store the number and call
 * refreshAlerts, which rebuilds labels, visibility and constraints and then calls updateTabs
 * without notifying. A tab tap goes through onClick to setSelectedItem, which stores selectedItem
 * and calls updateTabs with notify set, so the SelectionListener hears of the change.
 * clearSelection and the toolbar's navigation button return to the unselected state the same way.
 */
package com.cylara.news.weather.forecast

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.cylara.news.home.databinding.WeatherAlertsTabBinding
import com.nbcuni.nbcots.nbcdfw.android.R

class WeatherAlertsTabView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private val binding = WeatherAlertsTabBinding.inflate(LayoutInflater.from(context), this, true)

    private var showBackButton = false
    // -1: nothing selected, 0: weather alerts, 1: school closing alerts
    private var selectedItem: Int = -1
    private var selectionListener: SelectionListener? = null
    private var weatherAlertsCount = 0
    private var schoolClosingAlertsCount = 0

    companion object {
        /**
         * Gone rather than invisible, so hidden tabs and dividers take no space in the layout.
         */
        const val HIDDEN_VISIBILITY = View.GONE
    }

    init {
        // Indexes follow R.styleable.WeatherAlertsTabLayout order: 0 brand image URL, 1 school
        // closing count, 2 show back button, 3 weather alerts count.
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.WeatherAlertsTabLayout, 0, 0)
        // A missing URL attribute is passed on as an empty string. Each count setter below runs
        // refreshAlerts, so the tabs are laid out twice during init.
        setBrandImageUrl(attrsArray.getString(R.styleable.WeatherAlertsTabLayout_brandImageUrl) ?: "")
        setShowBackButton(attrsArray.getBoolean(R.styleable.WeatherAlertsTabLayout_showBackButton, false))
        setWeatherAlertsCount(attrsArray.getInt(R.styleable.WeatherAlertsTabLayout_weatherAlertsCount, 0))
        setSchoolClosingAlertsCount(attrsArray.getInt(R.styleable.WeatherAlertsTabLayout_schoolClosingCount, 0))
        attrsArray.recycle()
        // Both tabs share this view as their click handler; onClick tells them apart by id.
        binding.weatherAlerts.setOnClickListener(this)
        binding.schoolClosingAlerts.setOnClickListener(this)
    }

    private fun setSelectedItem(selected: Int) {
        // Tapping the tab that is already selected does nothing and sends no callback.
        if (selectedItem == selected) return
        // A tab can only be selected while its count is non-zero; any other request resets to -1,
        // and updateTabs then reports onSelectionCleared.
        if (selected == 0 && hasWeatherAlerts()) {
            selectedItem = 0
        } else if (selected == 1 && hasSchoolClosingAlerts()) {
            selectedItem = 1
        } else selectedItem = -1
        updateTabs(true)
    }

    fun clearSelection() {
        // Notifies onSelectionCleared, if a listener is set, even when nothing was selected.
        selectedItem = -1
        updateTabs(true)
    }

    /**
     * Colours the first count.toString().length characters with the accent colour and the rest
     * with the primary label colour, so the formatted text must begin with the count: for count 12
     * the first 2 characters get the accent.
     */
    fun buildCountLabel(@StringRes resId : Int, count : Int) : SpannableString {
        val string = context.getString(resId, count)
        val countString = count.toString()
        val spannable = SpannableString(string)
        val countLength = countString.length
        spannable.setSpan(
            ForegroundColorSpan(context.getColor(R.color.accentColor601)),
            0,
            countLength,
            0
        )
        spannable.setSpan(
            ForegroundColorSpan(context.getColor(R.color.labelColorPrimary)), countLength, string.length, 0
        )
        return spannable
    }

    fun hasSchoolClosingAlerts(): Boolean {
        return schoolClosingAlertsCount != 0
    }

    fun hasWeatherAlerts(): Boolean {
        return weatherAlertsCount != 0
    }

    fun refreshAlerts() {
        // The background shows if either count is non-zero; the vertical divider between the tabs
        // shows only if both are.
        binding.alertsBackground.setVisibility(if (hasWeatherAlerts() || hasSchoolClosingAlerts()) View.VISIBLE else View.GONE)
        binding.weatherAlerts.setText(buildCountLabel(R.string.weather_alerts, weatherAlertsCount), TextView.BufferType.SPANNABLE)
        binding.schoolClosingAlerts.setText(
            buildCountLabel(R.string.school_closing_alerts, schoolClosingAlertsCount), TextView.BufferType.SPANNABLE
        )
        binding.weatherAlerts.visibility = if (hasWeatherAlerts()) View.VISIBLE else HIDDEN_VISIBILITY
        binding.schoolClosingAlerts.visibility = if (hasSchoolClosingAlerts()) View.VISIBLE else HIDDEN_VISIBILITY
        binding.verticalDivider.visibility = if (hasWeatherAlerts() && hasSchoolClosingAlerts()) View.VISIBLE else HIDDEN_VISIBILITY
        // Re-anchor the visible tabs
        if (hasWeatherAlerts() && hasSchoolClosingAlerts()) {
            // With both tabs visible they meet at the divider, and the opposing constraint is
            // unset so only one end constraint applies. A single visible tab is anchored to the
            // background's edge instead; with neither count set the constraints stay as they were.
            var params = binding.weatherAlerts.layoutParams as LayoutParams
            params.endToStart = R.id.vertical_divider
            params.endToEnd = LayoutParams.UNSET
            binding.weatherAlerts.setLayoutParams(params)
            params = binding.schoolClosingAlerts.layoutParams as LayoutParams
            params.startToEnd = R.id.vertical_divider
            params.startToStart = LayoutParams.UNSET
            binding.schoolClosingAlerts.setLayoutParams(params)
        } else if (hasWeatherAlerts()) {
            val params = binding.weatherAlerts.layoutParams as LayoutParams
            params.endToEnd = R.id.alerts_background
            params.endToStart = LayoutParams.UNSET
            binding.weatherAlerts.setLayoutParams(params)
        } else if (hasSchoolClosingAlerts()) {
            val params = binding.schoolClosingAlerts.layoutParams as LayoutParams
            params.startToStart = R.id.alerts_background
            params.startToEnd = LayoutParams.UNSET
            binding.schoolClosingAlerts.setLayoutParams(params)
        }
        // Re-applies the selected tab's styling over the visibility set above, without calling the
        // listener, so a count update keeps the current selection.
        updateTabs(false)
    }

    /**
     * A selected state puts the tab_indicator background on the chosen tab, hides the vertical
     * divider and shows the horizontal one. It makes the background INVISIBLE rather than GONE, so
     * it keeps its space, and shows the close icon only when showBackButton is set.
     */
    fun updateTabs(notify: Boolean = false) {
        when (selectedItem) {
            0 -> {
                binding.weatherAlerts.setBackgroundResource(R.drawable.tab_indicator)
                binding.schoolClosingAlerts.setBackgroundResource(0)
                binding.verticalDivider.setVisibility(HIDDEN_VISIBILITY)
                binding.horizontalDivider.setVisibility(View.VISIBLE)
                binding.alertsBackground.setVisibility(View.INVISIBLE)
                if (showBackButton) binding.toolbar.setNavigationIcon(R.drawable.ic_close)
                if (notify) selectionListener?.onWeatherAlertsSelected()
            }
            1 -> {
                binding.schoolClosingAlerts.setBackgroundResource(R.drawable.tab_indicator)
                binding.weatherAlerts.setBackgroundResource(0)
                binding.verticalDivider.setVisibility(HIDDEN_VISIBILITY)
                binding.horizontalDivider.setVisibility(View.VISIBLE)
                binding.alertsBackground.setVisibility(View.INVISIBLE)
                if (showBackButton) binding.toolbar.setNavigationIcon(R.drawable.ic_close)
                if (notify) selectionListener?.onSchoolClosingSelected()
            }
            else -> {
                // The unselected state restores the count-based visibility used by refreshAlerts
                // and removes the navigation icon whether or not showBackButton is set.
                binding.weatherAlerts.setBackgroundResource(0)
                binding.schoolClosingAlerts.setBackgroundResource(0)
                binding.verticalDivider.visibility = if (hasWeatherAlerts() && hasSchoolClosingAlerts()) View.VISIBLE else HIDDEN_VISIBILITY
                binding.horizontalDivider.visibility = HIDDEN_VISIBILITY
                binding.alertsBackground.visibility = if (hasWeatherAlerts() || hasSchoolClosingAlerts()) View.VISIBLE else HIDDEN_VISIBILITY
                binding.toolbar.setNavigationIcon(null)
                if (notify) selectionListener?.onSelectionCleared()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.schoolClosingAlerts -> setSelectedItem(1)
            R.id.weatherAlerts -> setSelectedItem(0)
        }
    }

    fun setBrandImageUrl(url: String) {
        binding.toolbar.setBrandImageUrl(url)
    }

    fun setSchoolClosingAlertsCount(schoolClosingAlertsCount: Int) {
        this.schoolClosingAlertsCount = schoolClosingAlertsCount
        refreshAlerts()
    }

    fun setSelectionListener(selectionListener: SelectionListener?) {
        this.selectionListener = selectionListener
    }

    fun setShowBackButton(show: Boolean) {
        showBackButton = show
        // Only the click handler changes here; the close icon itself is set by updateTabs on the
        // next selection.
        if (showBackButton) {
            binding.toolbar.setNavigationOnClickListener((View.OnClickListener { clearSelection() }))
        } else {
            binding.toolbar.setNavigationOnClickListener(null)
        }
    }

    fun setWeatherAlertsCount(weatherAlertsCount: Int) {
        this.weatherAlertsCount = weatherAlertsCount
        refreshAlerts()
    }

    /**
     * Called from updateTabs only when notify is true, which happens after a tap, clearSelection
     * or the navigation button, and never from a count refresh.
     */
    interface SelectionListener {
        fun onSelectionCleared()
        fun onWeatherAlertsSelected()
        fun onSchoolClosingSelected()
    }
}
