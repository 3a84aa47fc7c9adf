/*
 * Every part is nullable, so a partial forecast response decodes with the missing parts left null.
 */
package com.cylara.news.network.model

import kotlinx.serialization.Serializable

/** The forecast for one place: current conditions, hourly and daily forecasts, alert counts and links. */
@Serializable
data class WeatherDetails(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val links: WeatherLinks? = null,
    val alerts: WeatherAlerts? = null,
    val currentConditions: Forecast? = null,
    val hourlyForecasts: List<Forecast>? = null,
    val dailyForecasts: List<Forecast>? = null,
)

@Serializable
data class WeatherLinks(val alertsUrl: String? = null, val schoolClosingUrl: String? = null)

/**
 * Each count is nested, so a missing count and a missing block both read as null.
 */
@Serializable
data class WeatherAlerts(val weatherAlerts: AlertCount? = null, val schoolClosingAlerts: AlertCount? = null)

@Serializable
data class AlertCount(val count: Int? = null)
