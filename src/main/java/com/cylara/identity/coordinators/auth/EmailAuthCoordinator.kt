/*
 * Handles email login, sign-out and registration on top of AuthCoordinator, and publishes results
 * through the inherited uiState. The init block sets uiState from the stored settings before any
 * other call. Login and registration pass a block that wraps the SessionRepository request to the
 * inherited runAuth or runAuthWithCallback. Sign-out instead updates the state directly and then
 * calls the repository.
 */
package com.cylara.identity.coordinators.auth

import lambdas.CoordinatorAction
import lambdas.CoordinatorLambda

import com.criteo.publisher.e_2
import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.coordinators.AuthenticationState
import com.cylara.identity.coordinators.UserAuthenticationCoordinator
import com.cylara.identity.mparticle.params.EventParams
import com.cylara.identity.mparticle.params.SignOutEventParams
import com.cylara.identity.network.api.model.FirstPartyRegistrationData
import com.cylara.identity.network.responses.ProfileModel
import com.cylara.identity.repository.SessionRepository
import com.cylara.identity.validator.EmailValidator
import com.cylara.identity.viewmodels.createprofile.CreateProfileCallback

import co.touchlab.kermit.Logger

/**
 * The concrete implementation of the email based authentication coordinator
 */
class EmailAuthCoordinator(
    helper: SharedSettingsHelper,
    val emailValidator: EmailValidator,
    logger: Logger,
    val defaultAuthCoordinator: UserAuthenticationCoordinator,
    val sessionRepository: SessionRepository
) : AuthCoordinator(
    defaultAuthCoordinator,
    logger
) {
    var profileModel: ProfileModel? = null
    init {
        helper.getProfile()
        val profile = helper.getProfile()
        when {
            // The user counts as logged in only when both conditions hold. A logged-in flag with a
            // null stored profile still yields NeedsLogin.
            helper.isLoggedIn() && profile != null -> {
                uiState.value = LoginUiState.Success(LoginState.LoggedIn(profile))
            }
            else -> {
                uiState.value = LoginUiState.Success(LoginState.NeedsLogin)
            }
        }
    }

    /**
     * Login with email
     */
    suspend fun login(
        email: String,
        password: String,
        params: EventParams,
        profileModels: ArrayList<*>
    ) {
        // Login is wrapped in EmailLoginBlock rather than called here, so the repository request
        // runs only when runAuth invokes the block.
        runAuth(CoordinatorAction(this, 12), CoordinatorLambda(this, 5), e_2(this, 6), EmailLoginBlock(this, email, password, params, profileModels))
    }

    /**
     * Signout from Email Coordinator
     */
    suspend fun signOut(params: SignOutEventParams) {
        // Authentication and UI state are reset before the repository sign-out is awaited.
        // Observers see the logged-out state even if that call is slow or throws.
        defaultAuthCoordinator.authenticationState.value = AuthenticationState.Unauthenticated
        uiState.value = LoginUiState.Success(LoginState.NeedsLogin)

        sessionRepository.signOut(params)
    }

    /**
     * Register with email
     */
    suspend fun register(
        params: EventParams,
        email: String,
        password: String,
        data: FirstPartyRegistrationData,
        callback: CreateProfileCallback,
        subscribe: Boolean,
        profileModels: ArrayList<*>
    ) {
        // EmailRegisterBlock checks the email first, so an invalid address ends as an error result
        // without any repository call.
        runAuthWithCallback(
            EmailRegisterBlock(this, email, password, params, subscribe, data, profileModels),
            CoordinatorLambda(callback, 6)
        )
    }
}
