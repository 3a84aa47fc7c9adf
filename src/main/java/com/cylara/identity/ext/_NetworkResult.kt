/*
 * Converts API-layer network results into identity results: success data is wrapped in IdmServerOk
 * with its request id, and errors become identity errors tagged with a sign-in type.
 */
package com.cylara.identity.ext

import com.cylara.identity.mparticle.params.SignInType
import com.cylara.identity.network.NetworkResult
import com.cylara.identity.network.responses.IdmServerOk
import com.cylara.identity.network.responses.ServerResponse
import com.cylara.identity.network.api.NetworkResult as ApiNetworkResult

internal fun <T : ServerResponse> ApiNetworkResult<T>.toIdentityResult(): NetworkResult<IdmServerOk<T>> {
    // Passes the data through unchanged and tags any error with the UNKNOWN sign-in type.
    return mapToIdentityResult(SignInType.UNKNOWN) { data -> data }
}

internal fun <T : ServerResponse, R> ApiNetworkResult<T>.mapToIdentityResult(
    signInType: SignInType,
    transform: (T) -> R
): NetworkResult<IdmServerOk<R>> {
    return when(this) {
        is ApiNetworkResult.Success -> {
            NetworkResult.Success(
                IdmServerOk(
                    data.requestId,
                    transform(data)
                )
            )
        }
        is ApiNetworkResult.Error -> {
            // Error mapping is delegated to toNetworkResult, which receives the caller's sign-in
            // type.
            error.toNetworkResult(signInType)
        }
    }
}

internal fun <T : ServerResponse> ApiNetworkResult<T>.toIdentityResultForSignIn(
    signInType: SignInType
): NetworkResult<IdmServerOk<T>> {
    return mapToIdentityResult(signInType) { data -> data }
}
