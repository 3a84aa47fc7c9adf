package com.cylara.identity.viewmodels.base

/** A page that offers sign-in methods other than email and password. */
interface AlternativeAuthenticationViewModel {
    fun isPasskeyEnabled(): Boolean

    fun isOneTimeCodeEnabled(): Boolean

    fun isSocialLoginEnabled(): Boolean
}
