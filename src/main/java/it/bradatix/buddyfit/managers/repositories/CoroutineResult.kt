/*
 * Wraps a Retrofit call in a result type, so callers get Success or Error instead of checking
 * statuses and catching exceptions.
 */
package it.bradatix.buddyfit.managers.repositories

import it.bradatix.buddyfit.utilities.extensions.log

import retrofit2.Response

sealed class CoroutineResult<out T>(val data: T? = null, val message: String? = null) {
	class Success<out T>(data: T?) : CoroutineResult<T>(data)
	class Error<out T>(message: String, data: T? = null) : CoroutineResult<T>(data, message)

	companion object {
		suspend fun <T : Any> safeApiCall(apiCall: suspend () -> Response<T>): CoroutineResult<T> {
			return try {
				val response = apiCall.invoke()
				// A successful status with no body still counts as Error, carrying the response
				// message.
				if (response.isSuccessful) CoroutineResult.Success(response.body() ?: return CoroutineResult.Error(response.message()))
				else CoroutineResult.Error(response.message())
			} catch (e: Exception) {
				log(e.message)
				// A null exception message becomes the string "null".
				CoroutineResult.Error(e.message.toString())
			} catch (e: Throwable) {
				log(e.message)
				CoroutineResult.Error(e.message.toString())
			}
		}
	}
}
