/*
 * Picks the first IdentityScreen to show for each InitialComposeScreen start request. Login and
 * profile-creation requests depend on whether the SDK is still initializing and on remote config
 * flags, so the same request can lead to different screens. The other cases map straight through,
 * with CreateNewPassword passing its reset token and initial UI state on.
 */
package com.cylara.identity.ui

import com.cylara.identity.SharedIdentitySDK
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.model.AuthenticationFlow
import com.cylara.identity.ui.screens.CompleteProfileScreen
import com.cylara.identity.ui.screens.CreateProfileEmailOnlyScreen
import com.cylara.identity.ui.screens.CreateProfileOptionsScreen
import com.cylara.identity.ui.screens.IdentityScreen
import com.cylara.identity.ui.screens.LoadingScreen
import com.cylara.identity.ui.screens.LoginPasswordlessForkScreen
import com.cylara.identity.ui.screens.LoginScreen
import com.cylara.identity.ui.screens.ManageProfileScreen
import com.cylara.identity.ui.screens.SingleLaneAuthenticationScreen
import com.cylara.identity.ui.screens.UpdatePasswordWithTokenScreen

/**
 * The order of checks in each when decides the screen: initialization beats the remote flags, and
 * single-lane authentication beats passwordless login.
 */
internal fun InitialComposeScreen.toIdentityScreen(remoteConfigs: RemoteConfigDataSource): IdentityScreen = when(this) {
    is InitialComposeScreen.CompleteProfile -> CompleteProfileScreen(AuthenticationFlow.NONE)
    is InitialComposeScreen.CreateNewPassword -> UpdatePasswordWithTokenScreen(passwordResetToken, createNewPasswordScreenInitialUiState)
    is InitialComposeScreen.CreateProfileEmailOnly -> if (SharedIdentitySDK.isInitializing()) LoadingScreen(this) else CreateProfileEmailOnlyScreen()
    is InitialComposeScreen.CreateProfileOptions -> when {
        SharedIdentitySDK.isInitializing() -> LoadingScreen(this)
        remoteConfigs.isSingleLaneAuthenticationEnabled() -> SingleLaneAuthenticationScreen()
        else -> CreateProfileOptionsScreen()
    }
    is InitialComposeScreen.Login -> when {
        // For example, a Login request made while the SDK is initializing yields
        // LoadingScreen(this), which is handed the original request; once initialization is done,
        // with single-lane off and passwordless on, the same request yields
        // LoginPasswordlessForkScreen.
        SharedIdentitySDK.isInitializing() -> LoadingScreen(this)
        remoteConfigs.isSingleLaneAuthenticationEnabled() -> SingleLaneAuthenticationScreen()
        remoteConfigs.isPasswordlessLoginEnabled() -> LoginPasswordlessForkScreen()
        else -> LoginScreen()
    }
    is InitialComposeScreen.ManageProfile -> ManageProfileScreen()
}
