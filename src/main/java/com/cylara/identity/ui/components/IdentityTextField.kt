/*
 * Provides two overloads of an input field, one driven by a TextFieldValue, which also carries
 * selection, and one by a plain String. Both wrap a Material3 TextField inside
 * IdentityTextFieldContainer, which receives the same supportingText, colors and placeholder. Each
 * overload chooses how to render by the runtime type of IdentityTheme.identityElements. With
 * DynamicIdentityElements, the field sits under a DynamicCompositionLocalProvider that sets
 * LocalCursorStyle, and its placeholder is styled from those elements. With
 * StaticIdentityElements, it is a bare TextField whose placeholder uses MetaTextStyle.secondary.
 * The overloads differ in how single-line mode is decided: the TextFieldValue version takes
 * singleLine explicitly and derives its default maxLines from it, while the String version derives
 * singleLine from minLines.
 */
package com.cylara.identity.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import com.cylara.identity.ui.IdentityTheme
import com.cylara.identity.ui.components.helpers.IdentityTextFieldContainer

/**
 * An input field for a [TextFieldValue], placed inside an [IdentityTextFieldContainer].
 */
@Composable
public fun IdentityInputField(
    label: String,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    placeholder: String?,
    visualTransformation: VisualTransformation,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions,
    singleLine: Boolean,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    minLines: Int = 1,
    colors: TextFieldColors = IdentityInputFieldDefaults.colors(),
    supportingText: String?,
    leadingIcon: (@Composable () -> Unit)?,
    enabled: Boolean,
    isError: Boolean,
    modifier: Modifier,
    containerModifier: Modifier,
){
    // Arguments are passed positionally in the order supportingText, colors, placeholder,
    // containerModifier. containerModifier styles the container, while modifier goes to the inner
    // TextField.
    IdentityTextFieldContainer(
        supportingText,
        colors,
        placeholder,
        containerModifier,
        content = {
            val ie = IdentityTheme.identityElements
            when (ie) {
                is DynamicIdentityElements -> {
                    // The field's cursor style is ie.tertiary; the placeholder below nests a
                    // second provider that replaces it with ie.quaternary inside that slot only.
                    DynamicCompositionLocalProvider(LocalCursorStyle provides ie.tertiary) {
                        // fillMaxWidth is chained after the caller's modifier, so the field spans
                        // the container's width. maxLines defaults to 1 when singleLine is true
                        // and to Int.MAX_VALUE otherwise.
                        TextField(
                            modifier = modifier.fillMaxWidth(),
                            value = value,
                            label = { Text(text = label) },
                            leadingIcon = leadingIcon,
                            maxLines = maxLines,
                            minLines = minLines,
                            isError = isError,
                            enabled = enabled,
                            singleLine = singleLine,
                            colors = colors,
                            onValueChange = { onValueChange(it) },
                            visualTransformation = visualTransformation,
                            supportingText = {
                                if (!supportingText.isNullOrEmpty()) {
                                    // The supporting slot lambda is always passed but draws
                                    // nothing when supportingText is null or empty.
                                    Text(
                                        text = supportingText,
                                        style = MetaTextStyle.secondary
                                    )
                                }
                            },
                            keyboardActions = keyboardActions,
                            keyboardOptions = keyboardOptions,
                            placeholder = {
                                DynamicCompositionLocalProvider(
                                    LocalCursorStyle provides ie.quaternary,
                                ) {
                                    // A null placeholder becomes an empty string through orEmpty,
                                    // so this slot always composes a Text. In the dynamic branch
                                    // it is styled with ie.tertiary.
                                    Text(
                                        text = placeholder.orEmpty(),
                                        style = ie.tertiary
                                    )
                                }
                            },


                        )
                    }
                }

                is StaticIdentityElements -> {
                    // This branch passes the same arguments as the dynamic one, minus the
                    // cursor-style provider, and styles the placeholder with
                    // MetaTextStyle.secondary.
                    TextField(
                        modifier = modifier.fillMaxWidth(),
                        value = value,
                        label = { Text(text = label) },
                        leadingIcon = leadingIcon,
                        maxLines = maxLines,
                        minLines = minLines,
                        isError = isError,
                        enabled = enabled,
                        singleLine = singleLine,
                        colors = colors,
                        onValueChange = { onValueChange(it) },
                        visualTransformation = visualTransformation,
                        supportingText = {
                            if (!supportingText.isNullOrEmpty()) {
                                // The same rule applies as in the dynamic branch: nothing is drawn
                                // for null or empty supportingText.
                                Text(
                                    text = supportingText,
                                    style = MetaTextStyle.secondary
                                )
                            }
                        },
                        keyboardActions = keyboardActions,
                        keyboardOptions = keyboardOptions,
                        placeholder = {
                            Text(
                                text = placeholder.orEmpty(),
                                style = MetaTextStyle.secondary
                            )
                        },
                    )
                }
            }
        }
    )
}

/**
 * In the String overload only label, value and onValueChange are required. supportingText defaults
 * to the non-empty "IdentityInputField", so a supporting line with that text is shown unless the
 * caller passes null or an empty string.
 */
@Composable
public fun IdentityInputField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    colors: TextFieldColors = IdentityInputFieldDefaults.colors(),
    supportingText: String? = "IdentityInputField",
    leadingIcon: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
    isError: Boolean = false,
    modifier: Modifier = Modifier,
    containerModifier: Modifier = Modifier,
){
    // The container receives the same supportingText default, so a caller who omits it gets that
    // text in the container as well as in the field.
    IdentityTextFieldContainer(
        supportingText,
        colors,
        placeholder,
        containerModifier,
        content = {
            val ie = IdentityTheme.identityElements
            when (ie) {
                is DynamicIdentityElements -> {
                    // As in the other overload, the field gets the ie.tertiary cursor style and
                    // the placeholder overrides it.
                    DynamicCompositionLocalProvider(LocalCursorStyle provides ie.tertiary) {
                        // No singleLine parameter exists in this overload. With the default
                        // minLines of 1 the field is single-line, and TextField then keeps it to
                        // one line whatever maxLines says. A value such as minLines = 3 makes
                        // singleLine false, and the field can then grow up to maxLines.
                        TextField(
                            modifier = modifier.fillMaxWidth(),
                            value = value,
                            label = { Text(text = label) },
                            leadingIcon = leadingIcon,
                            maxLines = maxLines,
                            minLines = minLines,
                            isError = isError,
                            enabled = enabled,
                            singleLine = minLines == 1,
                            colors = colors,
                            onValueChange = { onValueChange(it) },
                            visualTransformation = visualTransformation,
                            supportingText = {
                                if (!supportingText.isNullOrEmpty()) {
                                    // An empty or null supportingText leaves this slot blank.
                                    Text(
                                        text = supportingText,
                                        style = MetaTextStyle.secondary
                                    )
                                }
                            },
                            keyboardActions = keyboardActions,
                            keyboardOptions = keyboardOptions,
                            placeholder = {
                                DynamicCompositionLocalProvider(
                                    LocalCursorStyle provides ie.quaternary,
                                ) {
                                    // A null placeholder shows as empty text, styled with
                                    // ie.tertiary under the ie.quaternary cursor style.
                                    Text(
                                        text = placeholder.orEmpty(),
                                        style = ie.tertiary
                                    )
                                }
                            },


                        )
                    }
                }

                is StaticIdentityElements -> {
                    // The static branch mirrors the dynamic one and uses the same minLines-based
                    // singleLine rule.
                    TextField(
                        modifier = modifier.fillMaxWidth(),
                        value = value,
                        label = { Text(text = label) },
                        leadingIcon = leadingIcon,
                        maxLines = maxLines,
                        minLines = minLines,
                        isError = isError,
                        enabled = enabled,
                        singleLine = minLines == 1,
                        colors = colors,
                        onValueChange = { onValueChange(it) },
                        visualTransformation = visualTransformation,
                        supportingText = {
                            if (!supportingText.isNullOrEmpty()) {
                                // Nothing is drawn here for a null or empty supportingText, while
                                // the placeholder below falls back to MetaTextStyle.secondary.
                                Text(
                                    text = supportingText,
                                    style = MetaTextStyle.secondary
                                )
                            }
                        },
                        keyboardActions = keyboardActions,
                        keyboardOptions = keyboardOptions,
                        placeholder = {
                            Text(
                                text = placeholder.orEmpty(),
                                style = MetaTextStyle.secondary
                            )
                        },
                    )
                }
            }
        }
    )
}
