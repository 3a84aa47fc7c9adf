/*
 * Validates an email in two stages: a local regex format check, then, when remote config enables
 * it, a call to the email validation API whose answers are cached per address. Every validateEmail
 * call runs one at a time under the mutex, which also guards the cache.
 */
package com.cylara.identity.validator

import co.touchlab.kermit.Logger
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.helpers.emailRegex
import com.cylara.identity.network.api.EmailValidationApi
import com.cylara.identity.network.responses.EmailValidationResponseStatus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DefaultEmailValidator(
    val remoteConfigDataSource: RemoteConfigDataSource,
    val emailValidationApi: EmailValidationApi,
    val logger: Logger,
) : EmailValidator {

    val mutex = Mutex()
    /**
     * Keyed by the exact email string. Only answers returned by the API are stored, so a failed
     * call is tried again next time.
     */
    val cache = mutableMapOf<String, EmailValidationResult>()

    override suspend fun validateEmail(email: String): EmailValidationResult {
        mutex.withLock {
            val formatResult = validateFormat(email)

            return if (formatResult is EmailValidationState.IsEmail) {
                when {
                    // With validation switched off remotely, any well-formed address is Valid and
                    // the API is not called.
                    remoteConfigDataSource.isEmailValidationEnabled().not() ->
                        EmailValidationResult.Valid
                    cache.contains(email) ->
                        cache[email]!!
                    else -> runCatching {
                        // A network or API failure is logged and treated as Valid without being
                        // cached, so an outage does not block the user.
                        emailValidationApi.validateEmail(email).getOrThrow()
                    }.fold(
                        onSuccess = {
                            val result = if (it.isValid()) {
                                EmailValidationResult.Valid
                            } else {
                                EmailValidationResult.Invalid(it.status.serialName)
                            }
                            cache[email] = result
                            result
                        },
                        onFailure = {
                            logger.e(it) { "Zero Bounce call failed" }
                            EmailValidationResult.Valid
                        }
                    )
                }
            } else {
                // Empty and malformed addresses both end here with the INVALID status name.
                EmailValidationResult.Invalid(EmailValidationResponseStatus.INVALID.serialName)
            }
        }
    }

    override fun validateFormat(email: String): EmailValidationState =
        when {
            email.isEmpty() -> EmailValidationState.Empty
            emailRegex.matches(email) -> EmailValidationState.IsEmail
            else -> EmailValidationState.NotEmail
        }
}
