package com.cylara.news.ui.compose.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle

/** A list section's heading. */
fun Typography.headerTextStyle(): TextStyle = titleMedium

/** A list row's text. */
fun Typography.itemTextStyle(): TextStyle = bodyLarge
