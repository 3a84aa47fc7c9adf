/*
 * Maps stored integer codes to lead media kinds, and any unknown code falls back to NONE.
 */
package com.cylara.news.news.ui.atoms

// LeadMediaType enum
enum class LeadMediaType(val value: Int) {
    NONE(0),
    GALLERY(1),
    VIDEO(2);

    companion object {
        fun fromValue(value: Int): LeadMediaType {
            return values().firstOrNull { it.value == value } ?: NONE
        }
    }
}
