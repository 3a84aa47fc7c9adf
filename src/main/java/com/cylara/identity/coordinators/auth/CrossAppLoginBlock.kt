/*
 * Wraps a login by identifier as a suspending function object, so it can be passed around and run
 * later. Each call sends a new login request with the stored identifier and event params.
 */
package com.cylara.identity.coordinators.auth

import com.cylara.identity.mparticle.params.EventParams
import com.cylara.identity.network.NetworkResult
import com.cylara.identity.network.responses.IdmServerError
import com.cylara.identity.network.responses.IdmServerOk
import com.cylara.identity.network.responses.Session

/**
 * Login block that logs in through the coordinator's session repository with the given params.
 */
class CrossAppLoginBlock(
    private val identifier: String,
    private val eventParams: EventParams,
    private val coordinator: CrossAppCoordinator
) : suspend () -> NetworkResult<IdmServerOk<Session>, IdmServerError> {

    /**
     * The session repository is read from the coordinator when the block runs, not when it is
     * built.
     */
    override suspend operator fun invoke() =
        coordinator.sessionRepository.loginWithSession(identifier, eventParams)
}
