/*
 * Declares the sign-in contract: a StateFlow of whether a user is logged in, suspend calls for
 * login and session work, and synchronous sign-out, token access and sign-in result handling.
 */
package com.cylara.news.core.auth

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.StateFlow

interface AuthRepository {
    val isLoggedIn: StateFlow<Boolean>
    suspend fun login(email: String): Any?
    suspend fun checkSession(): Any?
    suspend fun refreshSession(): Any?
    suspend fun logout(): Any?
    suspend fun signIn(context: Context): Any?
    fun signOut()
    fun getAccessToken(): String?
    fun handleSignInResult(activity: FragmentActivity, data: Intent?): Boolean
}
