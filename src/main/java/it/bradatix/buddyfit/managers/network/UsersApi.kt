package it.bradatix.buddyfit.managers.network

import it.bradatix.buddyfit.models.requests.PushTokenRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The older users API; only the push token goes through it.
 */
interface UsersApi {

    @POST("users/me/push-token")
    suspend fun setPushToken(
        @Header("Authorization") token: String?,
        @Body pushTokenRequest: PushTokenRequest
    ): Response<Unit>
}
