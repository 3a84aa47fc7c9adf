package com.cylara.identity.coordinators.emailonly

import co.touchlab.kermit.Logger
import com.cylara.identity.mparticle.params.EventParams
import com.cylara.identity.network.NetworkResult
import com.cylara.identity.network.api.model.FirstPartyRegistrationData
import com.cylara.identity.network.responses.IdmServerError
import com.cylara.identity.repository.EmailOnlyFlowRepository
import com.cylara.identity.state.State
import com.cylara.identity.validator.EmailValidationState
import com.cylara.identity.viewmodels.emailonly.CreateProfileEmailOnlyError

class CreateProfileEmailOnlyCoordinator(
    private val repository: EmailOnlyFlowRepository,
    private val logger: Logger
): BaseCreateProfileEmailOnlyCoordinator {
    override suspend fun register(
        eventParams: EventParams,
        email: String,
        validationState: EmailValidationState,
        registrationData: FirstPartyRegistrationData,
        providers: ArrayList<ProviderValue>
    ): State<Unit> {

        if (validationState is EmailValidationState.Error) {
            val firstPartyError = IdmServerError(
                validationState.errorType,
                "none",
                403,
                "Zero Bounce validation failed",
                "Zero Bounce validation failed"
            )
            return State.Error(
                error = CreateProfileEmailOnlyError.ServerError(error = firstPartyError)
            )
        }

        if (validationState !is EmailValidationState.IsEmail) {
            return State.Error(error = CreateProfileEmailOnlyError.RegistrationFailed)
        }

        return when (val result = repository.registerFirstPartyAccount(eventParams, email, registrationData, providers)) {
            is NetworkResult.Success -> State.Success(Unit)
            is NetworkResult.Error -> {
                logger.e { "Server Error: " + result.error.errorCode }
                logger.e { result.error.errorDescription }
                State.Error(
                    error = CreateProfileEmailOnlyError.ServerError(
                        error = result.error
                    )
                )
            }

            else -> {
                logger.e { "Unknown Error: $result" }
                State.Error(
                    error = CreateProfileEmailOnlyError.RegistrationFailed
                )
            }
        }
    }


}
