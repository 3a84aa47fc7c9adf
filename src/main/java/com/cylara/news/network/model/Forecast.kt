/*
 * Keeps every field private behind accessor functions. All fields are nullable, so a missing JSON
 * key reads back as null. Each temperature comes in metric and imperial form, and the caller picks
 * one.
 */
package com.cylara.news.network.model

import kotlinx.serialization.Serializable

/** One forecast period (or the current conditions), with its temperatures in both units. */
@Serializable
data class Forecast(
    private val iconCode: String? = null,
    private val time: String? = null,
    private val description: String? = null,
    private val metricTemperature: Double? = null,
    private val imperialTemperature: Double? = null,
    private val metricFeelsLike: Double? = null,
    private val imperialFeelsLike: Double? = null,
    private val precipitation: Int? = null,
) {
    fun iconCode() = iconCode
    fun time() = time
    fun conditionDescription() = description
    /**
     * Nothing here converts between units; both temperatures are returned as the feed sends them.
     */
    fun metricTemperature() = metricTemperature
    fun imperialTemperature() = imperialTemperature
    fun metricFeelsLike() = metricFeelsLike
    fun imperialFeelsLike() = imperialFeelsLike

    /** The chance of precipitation, in percent. */
    fun precipitation() = precipitation
}
