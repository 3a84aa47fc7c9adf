package com.cylara.news.ui.weather.currentcondition

/** A place's current conditions as the save-location dialog shows them. */
data class CurrentConditionsUIModel(
    val imperialTemperature: Double?,
    val metricTemperature: Double?,
    val description: String?,
)
