/*
 * A request is Loading, a Success holding its data, or an Error holding the thrown cause. Loading
 * and Error carry Nothing, so they fit any ApiResult<T>.
 */
package com.cylara.news.network

/** The state of a request to the content servers. */
sealed class ApiResult<out T> {
    object Loading : ApiResult<Nothing>()
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val exception: Throwable) : ApiResult<Nothing>()
}

/**
 * Loading and Error both give null, as does a Success whose data is itself null.
 */
fun <T> ApiResult<T>.dataOrNull(): T? = (this as? ApiResult.Success)?.data
