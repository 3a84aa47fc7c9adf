/*
 * Draws the column of alternative sign-in buttons: Google, Apple and, for passkey-capable view
 * models, passkey. Enablement flags and platform login handlers are read once per view model,
 * while login-progress flows are collected as state to drive the spinners. A click first
 * dispatches an AuthenticationSocialStarted event through the separate dispatcher view model and
 * then starts the handler's login. AlternativeAuthButton decides whether a button is drawn at all
 * and whether its click goes through.
 */
package com.cylara.identity.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cylara.identity.ui.IdentityTheme
import com.cylara.identity.ui.config.SDKImages
import com.cylara.identity.ui.providers.LocalFontProvider
import com.cylara.identity.ui.providers.LocalPlatformDependencies
import com.cylara.identity.ui.providers.LocalStrings
import com.cylara.identity.viewmodels.PasskeyAuthenticationViewModel
import com.cylara.identity.viewmodels.base.AlternativeAuthenticationViewModel
import com.cylara.identity.viewmodels.base.SimpleEventDispatcherViewModel
import kotlinx.coroutines.flow.map

@Composable
public fun AlternativeAuthenticationButtons(
    viewModel: AlternativeAuthenticationViewModel,
    simpleEventDispatcherViewModel: SimpleEventDispatcherViewModel,
    multipleOptionscreen: Boolean,
    modifier: Modifier,
) {
    val strings = LocalStrings.current
    val platformDependencies = LocalPlatformDependencies.current
    // A provider counts as in progress while its progress flow holds a non-null value; before the
    // first emission the button is idle.
    val isGoogleLoginInProgress by viewModel.googleLoginProgress().map { it != null }.collectAsStateWithLifecycle(false)
    val isAppleLoginInProgress by viewModel.appleLoginProgress().map { it != null }.collectAsStateWithLifecycle(false)
    // These values are remembered with viewModel as the key, so they are computed once and
    // recomputed only when a different view model is passed in.
    val isGoogleAuthEnabled = remember(viewModel) { viewModel.isGoogleAuthEnabled() }
    val isAppleAuthEnabled = remember(viewModel) { viewModel.isAppleAuthEnabled() }
    val isPasskeyAuthEnabled = remember(viewModel) { viewModel.isPasskeyAuthEnabled() }
    val appleAuthHandler = remember(viewModel) { platformDependencies.appleAuthenticationHandler(viewModel) }
    val googleAuthHandler = remember(viewModel) { platformDependencies.googleAuthenticationHandler(viewModel) }

    Column(
        modifier = modifier,
    ) {

            // A disabled provider draws nothing because AlternativeAuthButton returns early. The
            // handler is nullable, so with no platform handler a click only dispatches the event.
            AlternativeAuthButton(
                label = strings.alternativeAuthentication.continueWithGoogle,
                iconPath = SDKImages.imagePath("kmpsdk/assets/auth/google.svg"),
                highlighted = multipleOptionscreen,
                enabled = isGoogleAuthEnabled,
                loading = isGoogleLoginInProgress,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("AlternativeAuthentication/Google"),
                onClick = {
                    simpleEventDispatcherViewModel.dispatchEvent(AuthenticationSocialStarted(SOCIAL_PROVIDER_GOOGLE))
                    googleAuthHandler?.login()
                }
            )

            // The 8 dp top gap is added only when the Google button above is drawn, so the first
            // visible button never starts with a gap.
            AlternativeAuthButton(
                label = strings.alternativeAuthentication.continueWithApple,
                iconPath = SDKImages.imagePath("kmpsdk/assets/auth/apple.svg"),
                highlighted = multipleOptionscreen,
                enabled = isAppleAuthEnabled,
                loading = isAppleLoginInProgress,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (isGoogleAuthEnabled) 8.dp else 0.dp)
                    .testTag("AlternativeAuthentication/Apple"),
                onClick = {
                    simpleEventDispatcherViewModel.dispatchEvent(AuthenticationSocialStarted(SOCIAL_PROVIDER_APPLE))
                    appleAuthHandler?.login()
                }
            )
            // The passkey handler is built only inside this smart-cast branch and receives the
            // PasskeyAuthenticationViewModel. Its spacing checks both earlier providers, and it
            // never shows a loading state.
            if (viewModel is PasskeyAuthenticationViewModel) {
                val passkeyAuthHandler = remember(viewModel) { platformDependencies.passkeyHandler(viewModel) }
                AlternativeAuthButton(
                    label = strings.alternativeAuthentication.continueWithPasskey,
                    iconPath = SDKImages.imagePath("kmpsdk/assets/auth/passkey.svg"),
                    highlighted = multipleOptionscreen,
                    enabled = isPasskeyAuthEnabled,
                    loading = false,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = if (isGoogleAuthEnabled || isAppleAuthEnabled) 8.dp else 0.dp)
                        .testTag("AlternativeAuthentication/Passkey"),
                    onClick = {
                        simpleEventDispatcherViewModel.dispatchEvent(
                            AuthenticationSocialStarted(
                                "passkey"
                            )
                        )
                        passkeyAuthHandler?.passkeyLogin()
                    }
                )
            }
        }
    }

@Composable
internal fun AlternativeAuthButton(
    label: String,
    iconPath: String,
    highlighted: Boolean,
    enabled: Boolean,
    loading: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    if (!enabled) { return }
    // The button looks enabled when it is highlighted or loading, but the click guard below
    // forwards a tap only when it is highlighted and not loading. With highlighted=false and
    // loading=false it is drawn disabled and ignores taps. With highlighted=true and loading=true
    // it stays enabled to show the spinner but drops the tap.
    val isButtonEnabled = highlighted || loading
    val colors = ButtonDefaults.buttonColors(
        containerColor = IdentityTheme.colorScheme.secondaryButtonContainer,
        contentColor = IdentityTheme.colorScheme.secondaryButtonContent,
        disabledContainerColor = IdentityTheme.colorScheme.secondaryButtonDisabledContainer
    )
    // Highlighting also switches the 1 dp border colour.
    IdentitySecondaryButton(
        onClick = { if (highlighted && !loading) onClick() },
        content = { AlternativeAuthButtonContent(iconPath) },
        modifier = modifier,
        colors = colors,
        border = BorderStroke(
            color = if (highlighted) IdentityTheme.colorScheme.secondaryButtonBorderHighlighted else IdentityTheme.colorScheme.secondaryButtonBorder,
            width = 1.dp
        ),
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
        fontWeight = FontWeight.SemiBold,
        showLoading = loading,
        text = label,
        isEnabled = isButtonEnabled,
        fontFamily = LocalFontProvider.current.fontFamily,
    )
}
