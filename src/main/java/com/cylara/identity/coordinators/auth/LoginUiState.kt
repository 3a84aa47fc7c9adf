/*
 * Models the login screen as Success, Error or Loading. Each state carries the current LoginState.
 */
package com.cylara.identity.coordinators.auth

import com.cylara.identity.network.responses.IdmServerErrorType

sealed class LoginUiState {

    abstract val loginState: LoginState

    data class Success(override val loginState: LoginState) : LoginUiState()
    data class Error(override val loginState: LoginState, val errorType: IdmServerErrorType) :
        LoginUiState()

    /**
     * Loading defaults to NeedsLogin when no state is given.
     */
    data class Loading(override val loginState: LoginState = LoginState.NeedsLogin) :
        LoginUiState()
}
