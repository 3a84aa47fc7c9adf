package com.cylara.identity.crossapp

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class AndroidCrossAppDataSource(
    private val context: Context
) : CrossAppDataSource {
    private var credentials: ArrayList<Credentials>? = null

    override suspend fun fetchCredentials() {
        withContext(Dispatchers.IO) {
            var cursor: Cursor? = null

            try {
                val queryUri = Uri.parse("content://provider.example/is_logged_in")
                cursor = context.contentResolver.query(queryUri, null, null, null)

                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    val columnName = cursor.getColumnName(0)
                    val columnValue = cursor.getString(cursor.getColumnIndex(columnName))
                    if (columnValue == "true") {
                        val userInfoUri = Uri.parse("content://provider.example/user_info")
                        val queryResult = listOf(userInfoUri).mapAsync { uri ->
                            context.contentResolver.query(uri, null, null, null)?.use { userInfoCursor ->
                                if (userInfoCursor.count > 0 && userInfoCursor.moveToFirst()) {
                                    Credentials.Login(
                                        email = userInfoCursor.getString(0),
                                        password = userInfoCursor.getString(1)
                                    )
                                } else {
                                    null
                                }
                            }
                        }
                        this@AndroidCrossAppDataSource.credentials = ArrayList(queryResult.filterNotNull())
                    }
                }
            } catch (e: Throwable ) {
                Log.e("CrossAppCredentialExtract", e.localizedMessage.orEmpty())
            } finally {
                cursor?.close()
            }
        }
    }

    override suspend fun logout(clientId: String?) {
        if (clientId == null) return

        withContext(Dispatchers.IO) {
            try {
                val updateUri = Uri.parse("content://provider.example/update_data")

                val contentValues = ContentValues().apply {
                    put("logout", clientId)
                }

                context.contentResolver.update(updateUri, contentValues, null, null)
            } catch (e: Exception) {
                Log.e("CrossAppLogout", e.localizedMessage.orEmpty())

            }
        }
    }

    override fun hasCredentials(): Boolean = credentials?.isNotEmpty() ?: false

    // Runs the mapper for every item concurrently and waits for all results.
    private suspend fun <I, O> Iterable<I>.mapAsync(
        mapper: suspend (I) -> O
    ): List<O> = coroutineScope {
        map { item ->
            async { mapper.invoke(item) }
        }.awaitAll()
    }

}
