/*
 * Builds a labelled text input on top of IdentityInputField, with a validation indicator and clear
 * action as its trailing content. The first overload works directly on a TextFieldValue owned by
 * the caller. The second takes a plain String, keeps its own TextFieldValue so cursor and
 * selection survive recomposition, and delegates to the first.
 */
package com.cylara.identity.ui.components.input

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation

import com.cylara.identity.ui.components.IdentityInputField
import com.cylara.identity.validator.ValidationState

@Composable
fun TextDataInputField(
    value: TextFieldValue,
    onChange: (TextFieldValue) -> Unit,
    required: Boolean,
    label: String,
    tag: String,
    placeHolder: String,
    validationState: ValidationState?,
    isEnabled: Boolean = true,
    isReadOnly: Boolean,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions,
    modifier: Modifier,
    inputModifier: Modifier
) {
    // With tag "email" this becomes "TextDataInputField/email"; the same string goes to both the
    // icon and the field.
    val testTag = "TextDataInputField/$tag"
    // A required field labelled "Email" shows "Email*", with the asterisk appended directly and no
    // space.
    val requiredIndicatorText = if (required) "*" else ""
    val labelText = label + requiredIndicatorText

    // Clearing goes through onChange with an empty value, so the caller's state decides whether
    // the text actually empties.
    val rightContainer: @Composable () -> Unit = {
        ValidationIcon(
            value = value.text,
            validationState = validationState,
            testTag = testTag,
            onClear = { onChange(TextFieldValue("")) }
        )
    }
    // Full width is applied before inputModifier, so the caller's inputModifier refines the inner
    // field, while modifier goes to the root container.
    IdentityInputField(
        label = labelText,
        value = value,
        onChange = onChange,
        placeHolder = placeHolder,
        visualTransformation = visualTransformation,
        isTrailingIcon = true,
        maxLines = 0,
        minLines = 0,
        testTag = testTag,
        leftAction = null,
        rightAction = rightContainer,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        isEnabled = isEnabled,
        isReadOnly = isReadOnly,
        modifier = Modifier.fillMaxWidth().then(inputModifier),
        rootModifier = modifier
    )
}

/**
 * A [TextDataInputField] that accepts a plain [String] value and manages the
 * internal [TextFieldValue] state, reporting text changes through [onChange].
 */
@Composable
fun TextDataInputField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    required: Boolean,
    placeHolder: String,
    tag: String,
    validationState: ValidationState?,
    isEnabled: Boolean = true,
    isReadOnly: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    modifier: Modifier,
    inputModifier: Modifier = Modifier
) {
    // The cursor starts at the end of the initial text; remember has no key, so later value
    // changes reach this state only through the effect below.
    val textState = remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    // Keep the internal state in sync when the external value changes
    LaunchedEffect(value) {
        // Comparing only the text means an edit echoed back by the parent leaves the stored
        // TextFieldValue, with its cursor and selection, untouched; only a change made elsewhere
        // replaces it and moves the cursor to the end.
        if (textState.value.text != value) {
            textState.value = TextFieldValue(value, TextRange(value.length))
        }
    }
    // Each edit updates the local state first and then reports just the text, so the echo check
    // above sees matching text.
    TextDataInputField(
        value = textState.value,
        onChange = { newValue ->
            textState.value = newValue
            onChange(newValue.text)
        },
        required = required,
        label = label,
        tag = tag,
        placeHolder = placeHolder,
        validationState = validationState,
        isEnabled = isEnabled,
        isReadOnly = isReadOnly,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        modifier = modifier,
        inputModifier = inputModifier
    )
}
