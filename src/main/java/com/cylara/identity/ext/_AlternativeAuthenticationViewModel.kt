/*
 * True when passkey, one-time code or social login is enabled.
 */
package com.cylara.identity.ext

import com.cylara.identity.viewmodels.base.AlternativeAuthenticationViewModel

fun AlternativeAuthenticationViewModel.requiresAlternativeAuth() =
    isPasskeyEnabled() || isOneTimeCodeEnabled() || isSocialLoginEnabled()
