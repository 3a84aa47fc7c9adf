/*
 * Turns a flow of UI interactions into ripple calls: a press starts the effect's press handling,
 * and a release or a cancel both go to the same release handling.
 */
package com.cylara.identity.ui.components.internal

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import kotlinx.coroutines.flow.FlowCollector

/** Drives [IdentityRippleEffect] from press/release/cancel interactions. */
internal class RippleInteractionCollector(
    private val rippleEffect: IdentityRippleEffect,
) : FlowCollector<Interaction> {

    override suspend fun emit(value: Interaction) {
        // Any other kind of interaction matches no branch and is ignored.
        when (value) {
            is PressInteraction.Press -> rippleEffect.handlePress()
            is PressInteraction.Release, is PressInteraction.Cancel -> rippleEffect.handleRelease()
        }
    }
}
