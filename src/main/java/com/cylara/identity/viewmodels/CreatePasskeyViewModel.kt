/*
 * Completes passkey registration by turning the platform's creation result, or a failure, into a
 * call to passkeyRepository.finalizeRegistration. Handler setup and state live in a
 * DefaultBasePasskeyViewModel built for REGISTRATION mode. Each finalizeCreation overload launches
 * in viewModelScope and writes into the delegate's passkeyState. performFinalizeCreation needs the
 * delegate's initResponse to be set beforehand, uses its id, and clears it after any error, so a
 * failed attempt must be initialized again.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.viewModelScope

import co.touchlab.kermit.Logger

import com.cylara.identity.analytics.AnalyticsDispatcher
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.network.NetworkResult
import com.cylara.identity.network.api.PasskeyApi.PasskeyRegistrationData
import com.cylara.identity.network.api.model.PasskeyAuthMode
import com.cylara.identity.passkey.PasskeyCreationResponse
import com.cylara.identity.passkey.PasskeyHandler
import com.cylara.identity.repository.PasskeyRepository
import com.cylara.identity.state.IdmError
import com.cylara.identity.state.PasskeyError
import com.cylara.identity.state.State
import com.cylara.identity.state.toIdmError
import com.cylara.identity.viewmodels.base.SimpleEventDispatcherViewModel
import com.cylara.identity.viewmodels.passkey.BasePasskeyViewModel
import com.cylara.identity.viewmodels.passkey.DefaultBasePasskeyViewModel

import io.ktor.util.decodeBase64Bytes
import io.ktor.util.decodeBase64String

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class CreatePasskeyViewModel(
    name : PageName,
    source : RemoteConfigDataSource,
    private val passkeyRepository : PasskeyRepository,
    private val logger : Logger,
    dispatcher: AnalyticsDispatcher
) : SimpleEventDispatcherViewModel(name, dispatcher), BasePasskeyViewModel<Unit> {
    //Pass my page name to the base view model

    private val passkeyDelegate = DefaultBasePasskeyViewModel(name, passkeyRepository,
        PasskeyAuthMode.REGISTRATION, logger, source, dispatcher)

    //******************************
    //*** Start Overrided Methods **
    //******************************

    override val uiState: StateFlow<Unit>
        get() = throw NullPointerException()

    /**
     * The delegate keeps the handler; the registration flow that fills initResponse runs through
     * it.
     */
    override fun setPasskeyHandler(passkeyHandler: PasskeyHandler) {
        passkeyDelegate.setPasskeyHandler(passkeyHandler)
    }

    //******************************
    //*** End Overrided Methods  ***
    //******************************

    fun finalizeCreation(response : PasskeyCreationResponse) {
        // Loading is published before the suspending server call, and the returned state then
        // replaces it.
        viewModelScope.launch {
            passkeyDelegate.passkeyState.value = State.Loading
            passkeyDelegate.passkeyState.value = performFinalizeCreation(
                try {
                        // rawId is Base64-decoded to text; clientDataJSON is decoded to bytes and
                        // joined as signed decimal values, for example bytes 123 and -1 become
                        // "123,-1"; attestationObject is passed through unchanged.
                        PasskeyRegistrationData.Success(
                        response.response.rawId.decodeBase64String(),
                        response.response.clientDataJSON.decodeBase64Bytes().joinToString(separator = ",", transform = { it.toString() }),
                        response.attestationObject
                        )
                }catch (t : Throwable) {
                        // A decoding failure is still sent to the server as an Error registration,
                        // with an empty message when the throwable has none.
                        PasskeyRegistrationData.Error(t.message ?: "")
                }
            )
        }
    }

    /**
     * Reports a platform failure string to the server as an Error registration and publishes the
     * server's resulting state.
     */
    fun finalizeCreation(error : String) {
        viewModelScope.launch {
            passkeyDelegate.passkeyState.value = State.Loading
            passkeyDelegate.passkeyState.value = performFinalizeCreation(PasskeyRegistrationData.Error(error))
        }
    }


    /**
     * The caller's PasskeyError is published at once; the nested server call's returned state is
     * discarded, so passkeyState keeps the caller's error.
     */
    fun finalizeCreation(errorMessage : String, error : PasskeyError) {
        viewModelScope.launch {
            passkeyDelegate.passkeyState.value = State.Error(error)

            viewModelScope.launch {
                performFinalizeCreation(
                    PasskeyRegistrationData.Error(errorMessage))
            }
        }
    }

    private suspend fun performFinalizeCreation(registration : PasskeyRegistrationData) : State<Any?, IdmError> {
        logger.v {
            "Initializing Creation Finalization"
        }
        // Without initResponse there is no registration id, so this returns UnknownError without
        // contacting the server.
        val init = passkeyDelegate.initResponse.value ?: run {
            logger.w {
                "You must call 'initializeAuthentication' before calling to finalize!"
            }
            return State.Error(IdmError.UnknownError(null))
                }

        logger.v {
            "3. Authenticating with info from native"
        }
        val result = passkeyRepository.finalizeRegistration(init.value.id, registration)
        val state : State<Any?, IdmError> = if (result is NetworkResult.Success) {
            State.Success(result.data.body)
        } else {
            // The error is tagged PASSKEY when the client itself sent an Error payload, and IDM
            // when a valid payload was rejected.
            State.Error(result.toIdmError(), if (registration is PasskeyRegistrationData.Error) ErrorSystem.PASSKEY else ErrorSystem.IDM)
        }
        return state.also { error ->
            if (error !is State.Error) return@also
            // Maps the error to a short log message, for example ServerError code 500 logs "Server
            // Error 500".
            val errorMessage : String = when (val idmError = error.error) {
                IdmError.NetworkError -> "Failed To Connect"
                is IdmError.UnknownError -> "Unknown Error"
                is IdmError.ServerError -> "Server Error ${idmError.code}"
                else -> "Unknown"
            }
            logger.e { errorMessage }
            // Clearing initResponse after an error makes the next finalize call fail fast until
            // initialization runs again.
            passkeyDelegate.initResponse.value = null
        }
    }
}
