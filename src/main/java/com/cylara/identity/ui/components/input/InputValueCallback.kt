/*
 * Routes one input value into a shared Compose MutableState and an optional listener, with [kind]
 * choosing how the input is cast, what is stored and what is forwarded. Instances stand in
 * wherever a (Any?) -> Unit is expected, so an input of the wrong type for the chosen kind fails
 * with ClassCastException only when it is invoked.
 */
package com.cylara.identity.ui.components.input

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

import com.cylara.identity.network.responses.SimpleDate
import com.cylara.identity.ui.kitchen.reusable.KitchenSinkSize
import com.cylara.news.ui.locations.updatePermissionState

/** Shared state-updating callback; [kind] selects which input it handles. */
class InputValueCallback(
    val kind: Int,
    val state: MutableState<Any?>,
    val callback: ((Any?) -> Unit)?
) : (Any?) -> Unit {

    /**
     * Without an explicit kind, 7 is used, which falls through to the toggle branch.
     */
    constructor(state: MutableState<Any?>, callback: ((Any?) -> Unit)?) : this(7, state, callback)

    /**
     * Every branch except 6 dereferences callback with !!, so a null callback throws there; kind 5
     * reaches the callback only on true.
     */
    override fun invoke(input: Any?) {
        when (kind) {
            0 -> {
                val date = input as SimpleDate
                state.value = false
                callback!!(date)
            }

            1 -> {
                state.value = false
                callback!!(input)
            }

            2 -> {
                val value = input as TextFieldValue
                state.value = value
                callback!!(value.text)
            }

            3 -> {
                val size = input as KitchenSinkSize
                state.value = size
                callback!!(size)
            }

            // Non-numeric text such as "12a" is dropped silently, while "120" stores and forwards
            // two separate but equal Fixed(120) values.
            4 -> {
                (input as String).toIntOrNull()?.let {
                    state.value = KitchenSinkSize.Fixed(it)
                    callback!!(KitchenSinkSize.Fixed(it))
                }
            }

            5 -> {
                if (input as Boolean) {
                    callback!!(true)
                } else {
                    updatePermissionState(state, true)
                }
            }

            // Only the text is forwarded, read back from the state just written, and a null
            // callback is allowed here.
            6 -> {
                state.value = input as TextFieldValue
                callback?.invoke((state.value as TextFieldValue).text)
            }

            else -> {
                // Only the input's type is checked, not its value. The stored Boolean is flipped,
                // so state must already hold a Boolean.
                input as Boolean
                state.value = !(state.value as Boolean)
                callback!!(state.value)
            }
        }
    }
}
