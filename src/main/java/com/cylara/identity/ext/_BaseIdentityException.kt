/*
 * Turns an SDK exception into the NetworkResult that callers receive, so nothing is thrown. Parse
 * failures become ResponseFormatError. For API failures, the server's error description and the
 * sign-in type being attempted are turned into an IdmServerErrorType. That type is then wrapped in
 * an IdmServerError together with the response's request id and error fields.
 */
package com.cylara.identity.ext

import com.cylara.identity.mparticle.params.SignInType
import com.cylara.identity.network.NetworkResult
import com.cylara.identity.network.exceptions.ApiException
import com.cylara.identity.network.exceptions.BaseIdentityException
import com.cylara.identity.network.exceptions.ConfigurationException
import com.cylara.identity.network.exceptions.NetworkException
import com.cylara.identity.network.exceptions.ParseException
import com.cylara.identity.network.responses.IdmServerError
import com.cylara.identity.network.responses.IdmServerErrorType
import com.cylara.identity.network.responses.OneTimeCodeSessionResponse

/**
 * T is only the declared success type of the result; no branch produces a success, so the same
 * call works for any expected payload.
 */
internal fun <T> BaseIdentityException.toNetworkResult(signInType: SignInType): NetworkResult<T> {
    return when(this) {
        is ConfigurationException,
        is NetworkException -> {
            // Configuration and network exceptions both surface as NetworkError, so callers cannot
            // tell them apart from the result alone.
            NetworkResult.NetworkError(this)
        }
        is ParseException -> {
            NetworkResult.ResponseFormatError(this)
        }
        is ApiException -> {
            // Every check below reads this one string, and contains is case-sensitive here, so a
            // description that differs only in letter case falls through to Other.
            val errorDescription = response.error.description
            // Errors are matched by substring of the server description, and the first matching
            // branch wins. "Authentication Failed Warning" must stay above the plain
            // "Authentication Failed" check, which would also match it and hide the lock warning.
            val idmServerErrorType = when {
                // For example, a description holding "Registration failed because attributes for
                // account creation already exist" becomes UserExists whatever the sign-in type.
                errorDescription.contains("Registration failed because attributes for account creation already exist") ->
                    IdmServerErrorType.UserExists
                errorDescription.contains("email exists under another IDM") ->
                    IdmServerErrorType.EmailExistsDifferentIDMAccount
                // Either phrase gives the same result: email-only sign-in gets its own
                // profile-not-found type, and every other sign-in type gets ProfileNotFound.
                errorDescription.contains("Profile not found") ||
                        errorDescription.contains("Account does not exist") ->
                    when (signInType) {
                        SignInType.EMAIL_ONLY -> IdmServerErrorType.LoginEmailOnlyProfileNotFound
                        else -> IdmServerErrorType.ProfileNotFound
                    }
                // No field detail is known at this point, so InvalidEmail and Other below are
                // built with null.
                errorDescription.contains("Registration failed because email address format is invalid") ->
                    IdmServerErrorType.InvalidEmail(null)
                errorDescription.contains("Registration failed because of one or more constraint violations") ->
                    IdmServerErrorType.PasswordInvalid
                errorDescription.contains("Authentication Failed Warning") ->
                    IdmServerErrorType.AuthenticationFailedLockWarning
                // Three different phrases share this branch, so a session timeout reports the same
                // error type as a failed authentication for the same sign-in type.
                errorDescription.contains("Authentication Failed") ||
                        errorDescription.contains("An internal error occurred authenticating the user") ||
                        errorDescription.contains("Session has timed out.") ->
                    when (signInType) {
                        // Trace data is attached only when the response is a
                        // OneTimeCodeSessionResponse with non-null data; any other email-only
                        // failure maps to OneTimeCodeInvalidAuthContext.
                        SignInType.EMAIL_ONLY -> {
                            (response as? OneTimeCodeSessionResponse)
                                ?.data
                                ?.let { IdmServerErrorType.AuthenticationFailedOneTimeCode(it.traceData) }
                                ?: IdmServerErrorType.OneTimeCodeInvalidAuthContext
                        }
                        // Passkey sign-ins get their own failure type; every remaining sign-in
                        // type gets plain AuthenticationFailed.
                        SignInType.PASSKEY ->
                            IdmServerErrorType.PasskeyAuthenticationFailed
                        else ->
                            IdmServerErrorType.AuthenticationFailed
                    }
                // This check comes after the authentication branch, so a description containing
                // both "Authentication Failed" and "Your account has been locked" maps to an
                // authentication failure, not AuthenticationFailedLocked.
                errorDescription.contains("Your account has been locked") ->
                    IdmServerErrorType.AuthenticationFailedLocked
                // This is the last check before Other, so it applies only when none of the earlier
                // phrases appear.
                errorDescription.contains("Unauthorized") ->
                    IdmServerErrorType.Unauthorized
                else -> IdmServerErrorType.Other(null)
            }
            // The raw code, title and description travel with the mapped type, so descriptions
            // that fell through to Other still keep the server text.
            NetworkResult.Error(
                IdmServerError(
                    idmServerErrorType,
                    response.requestId,
                    response.error.code,
                    response.error.title,
                    response.error.description
                )
            )
        }
    }
}
