package com.cylara.news.data.repository

import com.cylara.news.config.ConfigFetchHandler
import com.cylara.news.network.ApiResult
import com.cylara.news.network.model.GalleryResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

/** Reads the app's content (JSON documents) from the content servers. */
@Singleton
class ContentRepository @Inject constructor(private val client: OkHttpClient) {

    /** GETs a JSON document and decodes it; a failed request or a document that does not decode is an Error. */
    suspend fun <T> get(url: String, deserializer: DeserializationStrategy<T>): ApiResult<T> = withContext(Dispatchers.IO) {
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                ApiResult.Success(ConfigFetchHandler.json.decodeFromString(deserializer, response.body!!.string()))
            }
        } catch (e: Exception) {
            ApiResult.Error(e)
        }
    }

    /** A content page, e.g. a scoreboard. */
    suspend fun getGallery(url: String): ApiResult<GalleryResponse> = get(url, GalleryResponse.serializer())
}
