/*
 * Registers a user by email only after the coordinator's email validator accepts the address. A
 * rejected address becomes a local error result shaped like a server error, so callers handle both
 * failure kinds the same way.
 */
package com.cylara.identity.coordinators.auth

import com.cylara.identity.mparticle.params.EventParams
import com.cylara.identity.network.NetworkResult
import com.cylara.identity.network.api.model.FirstPartyRegistrationData
import com.cylara.identity.network.responses.IdmServerError
import com.cylara.identity.network.responses.IdmServerErrorType
import com.cylara.identity.network.responses.IdmServerOk
import com.cylara.identity.network.responses.Session
import com.cylara.identity.validator.EmailValidationResult

/**
 * Register block that validates the email first and then registers through the coordinator's
 * session repository.
 */
class EmailRegisterBlock(
    private val coordinator: EmailAuthCoordinator,
    private val email: String,
    private val password: String,
    private val eventParams: EventParams,
    private val subscribe: Boolean,
    private val registrationData: FirstPartyRegistrationData,
    private val profileModels: ArrayList<*>
) : suspend () -> NetworkResult<IdmServerOk<Session>, IdmServerError> {
    override suspend operator fun invoke(): NetworkResult<IdmServerOk<Session>, IdmServerError> {

        // Any validation result other than Invalid falls through to registration, so only an
        // explicit Invalid blocks it.
        return when (val result = coordinator.emailValidator.validate(email)) {
            is EmailValidationResult.Invalid -> {
                // Carries the validator's status into the error type, so callers can tell why the
                // address was rejected.
                val errorType: IdmServerErrorType = IdmServerErrorType.InvalidEmail(
                    status = result.status
                )
                // Built locally with no server involved. The fixed status code and message mark it
                // as a validation failure.
                val idmServerError = IdmServerError(
                    err = errorType,
                    dateTime = "none",
                    statusCode = 403,
                    message = "Zero Bounce validation failed",
                    source = "Zero Bounce validation failed"
                )
                NetworkResult.Error(idmServerError)
            }

            else -> {

                // The repository's result is returned unchanged as the block's result.
                coordinator.sessionRepository.register(
                    email,
                    password,
                    eventParams,
                    subscribe,
                    registrationData,
                    profileModels
                )
            }
        }


    }

}
