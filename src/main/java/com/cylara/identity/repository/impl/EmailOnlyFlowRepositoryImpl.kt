/*
 * Email-only sign-in over the profile and session APIs, using settings and analytics helpers held
 * by the base repository. Registration fetches a profile, stores its user id, saves the profile
 * and logs the sign-in. One-time-code sign-in runs the session call through the base class's
 * analytics wrapper. Code requests go straight to the session API.
 */
package com.cylara.identity.repository.impl

import com.cylara.identity.IdentityResult
import com.cylara.identity.InternalIdentityApi
import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.configuration.RemoteConfigProvider
import com.cylara.identity.ext.mapResult
import com.cylara.identity.ext.toIdentityResultForSignIn
import com.cylara.identity.mparticle.AnalyticsLogger
import com.cylara.identity.mparticle.params.EventParams
import com.cylara.identity.mparticle.params.SignInType
import com.cylara.identity.network.OTCReason
import com.cylara.identity.network.api.NetworkResult
import com.cylara.identity.network.api.ProfileApi
import com.cylara.identity.network.api.SessionApi
import com.cylara.identity.network.api.model.FirstPartyRegistrationData
import com.cylara.identity.network.responses.EmptyData
import com.cylara.identity.network.responses.SessionResponse
import com.cylara.identity.repository.EmailOnlyFlowRepository

import kotlinx.coroutines.CoroutineScope

/**
 * Implementation of [EmailOnlyFlowRepository] for email-only authentication.
 * Orchestrates profile and session APIs.
 */
@InternalIdentityApi
class EmailOnlyFlowRepositoryImpl(
    private val sessionApi: SessionApi,
    private val profileApi: ProfileApi,
    remoteConfigProvider: RemoteConfigProvider,
    sharedSettingsHelper: SharedSettingsHelper,
    analyticsLogger: AnalyticsLogger,
    externalScope: CoroutineScope
) : BaseAuthenticationRepository(remoteConfigProvider, sharedSettingsHelper, analyticsLogger, externalScope), EmailOnlyFlowRepository {

    /**
     * Resolves to a Unit result; a failed profile fetch skips storage and analytics and is only
     * mapped.
     */
    override suspend fun registerEmailOnly(
        parameters: EventParams,
        email: String,
        signature: FirstPartyRegistrationData,
        nameSpaces: ArrayList<String>
    ): IdentityResult<Unit> {
        val response = profileApi.getProfile(email = email, clientRPID = signature)
        if (response is NetworkResult.Success) {
            // Runs before saveProfile, so the id stays stored even if saving throws.
            sharedSettingsHelper.storeUserId(userId = response.data.profile.id, namespaces = nameSpaces)

            // Analytics are flushed whether or not saving the profile succeeds
            try {
                // Always marks the user as new on this path.
                saveProfile(profile = response.data.profile, isNewUser = true)
                // Reached only if saveProfile returns normally; a throw skips tracking and leaves
                // the function before the return below.
                analyticsLogger.trackSignIn(SignInType.EMAIL_ONLY, parameters)
            } finally {
                analyticsLogger.flush()
            }
        }
        // The empty lambda drops the profile, so success carries Unit, while failures keep the
        // EMAIL_ONLY sign-in type.
        return response.mapResult(SignInType.EMAIL_ONLY) { }
    }

    override suspend fun getSessionWithOneTimeCode(
        email: String,
        oneTimeCode: String,
        parameters: EventParams,
        nameSpaces: ArrayList<String>
    ): IdentityResult<SessionResponse> {
        return executeWithAnalytics(
            type = SignInType.EMAIL_ONLY,
            parameters = parameters,
            nameSpaces = nameSpaces
        ) {
            // The reason is fixed to AUTHENTICATION, whatever reason the code was requested with.
            sessionApi.createSessionWithOtc(
                email = email,
                otc = oneTimeCode,
                reason = OTCReason.AUTHENTICATION
            )
        }.toIdentityResultForSignIn(SignInType.EMAIL_ONLY)
    }

    override suspend fun requestOneTimeCode(
        email: String,
        reason: OTCReason
    ): IdentityResult<EmptyData> {
        // No analytics or stored settings here; the payload passes through unchanged.
        return sessionApi.requestOtc(
            email = email,
            reason = reason
        ).mapResult(SignInType.EMAIL_ONLY) { it }
    }
}
