/*
 * Watches the passkey view model's state and turns each new value into a UI action. Success
 * navigates onward as a passkey login, most errors are handed to showError, and loading clears any
 * error being shown. The returned state is true while the model is loading.
 */
package com.cylara.identity.ui.helpers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cylara.identity.model.AuthenticationFlow
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.mparticle.params.SignInType
import com.cylara.identity.state.PasskeyError
import com.cylara.identity.state.State
import com.cylara.identity.viewmodels.PasskeyAuthenticationViewModel

@Composable
fun passkeyAuthenticationHandler(
    pageName: PageName,
    model: PasskeyAuthenticationViewModel,
    clearError: () -> Unit,
    showError: (error: PasskeyError) -> Unit
): androidx.compose.runtime.State<Boolean> {

    val navigationHandler = navigationHandler()
    val state by model.state.collectAsStateWithLifecycle()

    // Keyed on the state value, so the block runs again only when the state changes to a different
    // value. An equal value arriving again does nothing.
    LaunchedEffect(state) {
        when (val currentState = state) {
            is State.Success -> {
                navigationHandler.navigateAfterSignIn(
                    pageName = pageName,
                    flow = AuthenticationFlow.LOGIN,
                    type = SignInType.PASSKEY
                )
            }

            is State.Error -> {
                val error = currentState.error

                // These two errors leave the screen unchanged: no message is shown and nothing is
                // cleared.
                val canIgnoreError = error == PasskeyError.AutomaticPromptFailure ||
                        error == PasskeyError.RequestCancelledByUser

                if (!canIgnoreError) {
                    showError.invoke(error)
                }
            }

            State.Loading -> clearError.invoke()
            State.Idle -> Unit
        }
    }

    return remember { derivedStateOf { state.isLoading } }
}
