/*
 * Turns Apple and Google sign-in states into UI actions. socialAuthenticationHandler collects both
 * flows from the view model, and each change runs handleSocialAuthState with that provider's
 * SignInType. That function clears errors on loading, navigates on success and opens profile
 * creation when no profile exists. Any other error is reported, tagged with its source system. The
 * composable returns one loading flag covering both providers, and baseAuthenticationHandler
 * forwards to it with the model's own pageName.
 */
package com.cylara.identity.ui.helpers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cylara.identity.coordinators.auth.ThirdPartyAuthError
import com.cylara.identity.model.AuthenticationFlow
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.mparticle.params.SignInType
import com.cylara.identity.network.responses.IdmServerErrorType
import com.cylara.identity.state.State
import com.cylara.identity.ui.screens.CreateProfileThirdPartyScreen
import com.cylara.identity.viewmodels.base.AlternativeAuthenticationViewModel
import com.cylara.identity.viewmodels.base.BaseAuthenticationViewModel

/**
 * A plain, non-composable dispatch, so it can be called from inside a LaunchedEffect with any
 * state and type.
 */
fun handleSocialAuthState(
    onLoading: () -> Unit,
    handler: NavigationHandler,
    pageName: PageName,
    showError: (IdmServerErrorType, ErrorSystem) -> Unit,
    state: State<ThirdPartyAuthError>,
    type: SignInType
) {
    when (state) {
        is State.Loading -> onLoading()
        is State.Success -> {
            handler.navigateAfterSignIn(
                pageName,
                AuthenticationFlow.LOGIN,
                type
            )
        }

        is State.Error -> {
            // Only APPLE and GOOGLE get their own error system, and any other type is reported as
            // IDM. socialAuthenticationHandler never reaches the IDM case because it passes only
            // these two.
            val system = when(type){
                SignInType.APPLE -> ErrorSystem.APPLE
                SignInType.GOOGLE -> ErrorSystem.GOOGLE
                else -> ErrorSystem.IDM
            }
            when (val error = state.error) {
                is ThirdPartyAuthError.ServerError -> {
                    // A server error without a type becomes Other(null), so showError always
                    // receives a type.
                    showError.invoke(
                        error.errorType ?: IdmServerErrorType.Other(null),
                        system
                    )
                }

                is ThirdPartyAuthError.ProfileNotFound -> {

                    // Not shown as an error: the user is sent to create a profile, carrying the
                    // provider token and email from the failed attempt.
                    val screen = CreateProfileThirdPartyScreen(
                        type,
                        error.token,
                        error.email
                    )
                    handler.navigator.navigate(screen)
                }

                ThirdPartyAuthError.UnknownError -> {
                    showError.invoke(
                        IdmServerErrorType.Other(null),
                        system
                    )
                }

                is ThirdPartyAuthError.GotAnException -> {
                    showError.invoke(
                        IdmServerErrorType.Other(error.exception),
                        system
                    )
                }
            }
        }

        State.Idle -> Unit
    }
}

@Composable
fun socialAuthenticationHandler(
    pageName: PageName,
    model: AlternativeAuthenticationViewModel,
    clearError: () -> Unit,
    showError: (IdmServerErrorType, ErrorSystem) -> Unit
): androidx.compose.runtime.State<Boolean> {
    val handler = navigationHandler()
    // Both states start as Idle, so until a flow emits, the effects do nothing and the loading
    // flag stays false.
    val appleState by model.appleAuthState().collectAsStateWithLifecycle(State.Idle)
    val googleState by model.googleAuthState().collectAsStateWithLifecycle(State.Idle)

    // Each provider has its own effect, so a change in one provider's state does not replay the
    // other's last state.
    LaunchedEffect(appleState) {
        handleSocialAuthState(
            onLoading = clearError::invoke,
            handler,
            pageName,
            showError::invoke,
            appleState,
            SignInType.APPLE
        )
    }

    LaunchedEffect(googleState) {
        handleSocialAuthState(
            onLoading = clearError::invoke,
            handler,
            pageName,
            showError::invoke,
            googleState,
            SignInType.GOOGLE
        )
    }

    return remember {
        derivedStateOf {
            appleState.isLoading || googleState.isLoading
        }
    }
}

@Composable
fun baseAuthenticationHandler(
    model: BaseAuthenticationViewModel,
    clearError: () -> Unit,
    showError: (IdmServerErrorType, ErrorSystem) -> Unit
) = socialAuthenticationHandler(
    model.pageName,
    model,
    clearError,
    showError
)
