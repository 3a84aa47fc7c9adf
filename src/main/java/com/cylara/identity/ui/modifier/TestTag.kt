/*
 * Forwards to Compose's testTag, which is imported under an alias so the two same-named functions
 * don't clash.
 */
package com.cylara.identity.ui.modifier

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag as platformTestTag

fun Modifier.testTag(tag: String): Modifier = platformTestTag(tag)
