/*
 * Captures the email, password, event params and profile models so an email login can be handed to
 * runAuth as a function object. Each call sends a new login request through the coordinator's
 * session repository.
 */
package com.cylara.identity.coordinators.auth

import com.cylara.identity.mparticle.params.EventParams
import com.cylara.identity.network.NetworkResult
import com.cylara.identity.network.responses.IdmServerError
import com.cylara.identity.network.responses.IdmServerOk
import com.cylara.identity.network.responses.Session

/**
 * Login block that logs in with email and password through the coordinator's session repository.
 */
class EmailLoginBlock(
    private val coordinator: EmailAuthCoordinator,
    private val email: String,
    private val password: String,
    private val eventParams: EventParams,
    private val profileModels: ArrayList<*>
) : suspend () -> NetworkResult<IdmServerOk<Session>, IdmServerError> {
    /**
     * The repository result, success or error, is returned unchanged as the block's result.
     */
    override suspend operator fun invoke() =
        coordinator.sessionRepository.login(email, password, eventParams,profileModels)
}
