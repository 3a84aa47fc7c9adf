/*
 * Chooses a three-way validity for the field's text and crossfades the indicator content whenever
 * that choice changes.
 */
package com.cylara.identity.ui.components.input

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState

import com.cylara.identity.validator.ValidationState

/**
 * Animates the validation indicator for [value]: valid or invalid once
 * [validationState] is known and [value] is not empty, otherwise none.
 */
@Composable
fun ValidationIcon(
    value: String,
    validationState: ValidationState?,
    testTag: String,
    onClear: () -> Unit
) {
    // True or false only when a validation state exists and the text is non-empty; an empty field
    // gets the neutral null state even if validation failed.
    val isValid by rememberUpdatedState(
        if (validationState != null && validationState.isValid() && value.isNotEmpty()) {
            true
        } else if (validationState != null && !validationState.isValid() && value.isNotEmpty()) {
            false
        } else null
    )
    // testTag and onClear are passed unchanged to ValidationIconContent for every target state.
    AnimatedContent(
        targetState = isValid,
        transitionSpec = { fadeIn() togetherWith fadeOut() }
    ) { targetState ->
        ValidationIconContent(targetState, testTag, onClear)
    }
}
