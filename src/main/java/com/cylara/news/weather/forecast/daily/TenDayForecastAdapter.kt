/*
 * Builds one line of text per forecast day and shows each line in a RecyclerView list adapter.
 * TenDayForecastViewModel flattens a day into a single string when it is constructed. The
 * adapter's diff callback compares only that string, so two days with identical text count as the
 * same row.
 */
package com.cylara.news.weather.forecast.daily

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.analytics.AnalyticsManager
import com.cylara.news.core.extensions.TextFormatter
import com.cylara.news.network.model.Forecast
import com.cylara.news.weather.WeatherViewModel
import com.cylara.news.weather.forecast.PrecipFormatter

/** One day of the 10-day forecast as it is shown: day, temperature in the user's unit, condition, precipitation. */
class TenDayForecastViewModel(context: Context, viewModel: WeatherViewModel, forecast: Forecast, useMetric: Boolean) {
    /**
     * Null parts are dropped before the parts are joined with two spaces, so a day with no
     * precipitation shows only its time, temperature and description. The metric temperature is
     * used when useMetric is true.
     */
    val text: String = listOfNotNull(
        forecast.time(),
        (if (useMetric) forecast.metricTemperature() else forecast.imperialTemperature())?.let { TextFormatter.formatTemperature(it) },
        forecast.conditionDescription(),
        PrecipFormatter.formatPrecipitation(forecast.precipitation()),
    ).joinToString("  ")
}

class TenDayForecastAdapter(private val analyticsManager: AnalyticsManager) :
    ListAdapter<TenDayForecastViewModel, TenDayForecastAdapter.ViewHolder>(Diff) {

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * Each row is a bare TextView, and its vertical padding is in raw pixels, not density-scaled
     * units.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(parent.context).apply { setPadding(0, 12, 0, 12) })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = getItem(position).text
    }

    private object Diff : DiffUtil.ItemCallback<TenDayForecastViewModel>() {
        /**
         * Identity and contents both compare the text, so a day whose text changes is treated as
         * one row removed and another inserted, not as an update.
         */
        override fun areItemsTheSame(oldItem: TenDayForecastViewModel, newItem: TenDayForecastViewModel) = oldItem.text == newItem.text

        override fun areContentsTheSame(oldItem: TenDayForecastViewModel, newItem: TenDayForecastViewModel) = oldItem.text == newItem.text
    }
}
