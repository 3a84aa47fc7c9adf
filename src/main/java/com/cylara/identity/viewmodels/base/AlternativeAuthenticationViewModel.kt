/*
 * Lets a page ask which alternative sign-in methods are enabled and pass on its primary and
 * secondary button actions.
 */
package com.cylara.identity.viewmodels.base

/** A page that offers sign-in methods other than email and password. */
interface AlternativeAuthenticationViewModel {
    fun isPasskeyEnabled(): Boolean

    fun isOneTimeCodeEnabled(): Boolean

    fun isSocialLoginEnabled(): Boolean

    /** The page's main sign-in action, with what it needs (null when nothing). */
    fun onPrimaryAction(arg: Any?)

    fun onSecondaryAction()
}
