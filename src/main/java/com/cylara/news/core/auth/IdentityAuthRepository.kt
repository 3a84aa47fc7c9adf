/*
 * Implements AuthRepository with fixed answers. The login-state flow always holds false, every
 * suspend call returns null at once, and the access token is null. Sign-out does nothing, and a
 * sign-in result is never handled. Callers therefore always see a signed-out user.
 */
package com.cylara.news.core.auth

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Stand-in for the sign-in service, which cannot be had here: every answer is "not signed in", so the app runs signed
 * out and its sign-in entry points lead to this answer.
 */
@Singleton
class IdentityAuthRepository @Inject constructor() : AuthRepository {
    /**
     * Never emits true, because no code holds the mutable flow to change it.
     */
    override val isLoggedIn: StateFlow<Boolean> = MutableStateFlow(false)

    override suspend fun login(email: String): Any? = null

    override suspend fun checkSession(): Any? = null

    override suspend fun refreshSession(): Any? = null

    override suspend fun logout(): Any? = null

    override suspend fun signIn(context: Context): Any? = null

    override fun signOut() {}

    override fun getAccessToken(): String? = null

    /**
     * False tells the caller the result was not consumed.
     */
    override fun handleSignInResult(activity: FragmentActivity, data: Intent?): Boolean = false
}
