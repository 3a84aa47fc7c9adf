/*
 * A vertical view with a title above a horizontally scrolling row of per-hour text cells. bind
 * supplies the forecasts and setGraphType supplies the type, and each of them calls render, which
 * rebuilds every cell from scratch. Tapping the title reports the current type to a
 * GraphTypeSelectorListener, which can pass the user's new choice back through setGraphType. The
 * temperature unit comes from the injected preference storage.
 */
package com.cylara.news.weather.forecast.hourly

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.TextFormatter
import com.cylara.news.network.model.Forecast
import com.cylara.news.weather.WeatherViewModel
import com.cylara.news.weather.forecast.PrecipFormatter
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** The hourly forecast: a title naming the graph type (a tap asks for another), then each hour's value of that type. */
@AndroidEntryPoint(LinearLayout::class)
class NbcChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : Hilt_NbcChartView(context, attrs) {
    /**
     * render reads this field, so render must not run before Hilt has injected it.
     */
    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    private val title = TextView(context)
    private val hours = LinearLayout(context)
    /**
     * Starts as temperature until setGraphType changes it.
     */
    private var graphType = GraphType.TEMPERATURE
    private var forecasts: List<Forecast> = emptyList()
    private var selectorListener: GraphTypeSelectorListener? = null

    init {
        orientation = VERTICAL
        addView(title)
        addView(HorizontalScrollView(context).apply { addView(hours) })
        title.setOnClickListener { selectorListener?.onGraphTypeSelected(graphType) }
    }

    fun bind(viewModel: WeatherViewModel, forecasts: List<Forecast>) {
        this.forecasts = forecasts
        render()
    }

    fun setGraphType(type: GraphType) {
        graphType = type
        render()
    }

    fun setGraphTypeSelectorListener(listener: GraphTypeSelectorListener) {
        selectorListener = listener
    }

    private fun render() {
        title.text = context.getString(R.string.hourly_forecast, context.getString(graphType.label))
        // Old cells are cleared first so repeated renders don't add duplicates. An empty forecast
        // list leaves only the title.
        hours.removeAllViews()
        forecasts.forEach { forecast ->
            val value = when (graphType) {
                // The Fahrenheit preference selects the imperial reading. A missing reading leaves
                // the cell's value line empty.
                GraphType.TEMPERATURE -> (if (preferenceStorage.isFahrenheit) forecast.imperialTemperature() else forecast.metricTemperature())
                    ?.let { TextFormatter.formatTemperature(it) }
                GraphType.PRECIPITATION -> PrecipFormatter.formatPrecipitation(forecast.precipitation())
            }
            hours.addView(TextView(context).apply {
                // Each cell has two lines: the time (empty if missing) above the value (empty if
                // null).
                text = "${forecast.time().orEmpty()}\n${value ?: ""}"
                setPadding(0, 8, 32, 8)
            })
        }
    }

    /**
     * label is a string resource id, used both in the title and in the selector dialog's items.
     */
    enum class GraphType(val label: Int) {
        TEMPERATURE(R.string.temperature),
        PRECIPITATION(R.string.precipitation),
    }

    interface GraphTypeSelectorListener {
        fun onGraphTypeSelected(graphType: GraphType)
    }
}
