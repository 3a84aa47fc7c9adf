package com.cylara.news.network.model

import kotlinx.serialization.Serializable

/** One forecast period (or the current conditions). */
@Serializable
data class Forecast(private val iconCode: String? = null) {
    fun iconCode() = iconCode
}
