/*
 * A contract for loading, checking and clearing credentials shared between apps; Credentials.Login
 * carries an optional email and password.
 */
package com.cylara.identity.crossapp

/** Sign-in credentials shared by another app of the same family. */
interface CrossAppDataSource {
    suspend fun fetchCredentials()

    suspend fun logout(clientId: String?)

    fun hasCredentials(): Boolean
}

sealed class Credentials {
    class Login(val email: String?, val password: String?) : Credentials()
}
