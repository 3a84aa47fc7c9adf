/*
 * Serializable ad slot settings whose properties are private and read through functions of the
 * same names. Every field has a default, so a key missing from the serialized form takes it. The
 * defaults are a 320 by 50 slot (728 by 90 on tablets), not fluid, with empty strings for path and
 * targeting.
 */
package com.cylara.news.news.ui.model

import kotlinx.serialization.Serializable

/** Where and how an ad slot is requested. */
@Serializable
data class AdConfig(
    private val fluid: Boolean = false,
    private val adWidth: Int = 320,
    private val adHeight: Int = 50,
    private val tabletAdWidth: Int = 728,
    private val tabletAdHeight: Int = 90,
    private val adUnitPath: String = "",
    private val sponsor: String = "",
    private val section: String = "",
    private val subSection: String = "",
    private val excludedCategories: String = "",
    private val content: String = "",
    private val tags: String = "",
) {
    fun isFluid() = fluid
    fun adWidth() = adWidth
    fun adHeight() = adHeight
    fun tabletAdWidth() = tabletAdWidth
    fun tabletAdHeight() = tabletAdHeight
    fun adUnitPath() = adUnitPath
    fun sponsor() = sponsor
    fun section() = section
    fun subSection() = subSection
    fun excludedCategories() = excludedCategories
    fun content() = content
    fun tags() = tags
}
