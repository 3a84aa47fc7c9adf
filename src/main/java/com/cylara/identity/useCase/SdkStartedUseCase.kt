/*
 * Runs the steps that follow a successful SDK start. It logs, tags the analytics user with a fixed
 * platform value and the configured brand, then launches the user-profile sync on the injected
 * coroutine scope and hands it the caller's completion callback.
 */
package com.cylara.identity.useCase

import co.touchlab.kermit.Logger
import com.cylara.identity.IdentityCommonConfig
import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.mparticle.AnalyticsLogger
import com.cylara.identity.mparticle.MParticleUserAttribute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.inject

/**
 * SdkStartedUseCase
 *
 * This use case handles the SDK startup logic.
 *
 */
class SdkStartedUseCase : IdentityKoinComponent {

    private val analyticsLogger: AnalyticsLogger by inject()

    private val logger: Logger by inject()

    private val coroutineScope: CoroutineScope by inject()

    operator fun invoke(onComplete: () -> Unit) {
        logger.d { "IdentitySDK started successfully" }

        val platformName = "Android"
        val brand = IdentityCommonConfig.brand

        logger.d { "Setting Platform and Brand attributes" }

        analyticsLogger.setUserAttributes(
            mapOf(
                MParticleUserAttribute.UserPlatform.getAttributeName() to platformName,
                MParticleUserAttribute.UserProduct.getAttributeName() to brand,
            )
        )

        logger.a { "Syncing user profile" }

        // The sync is launched here, so invoke returns before it finishes. onComplete is passed to
        // syncUserProfile rather than called by invoke itself.
        coroutineScope.launch { syncUserProfile(onComplete) }
    }
}
