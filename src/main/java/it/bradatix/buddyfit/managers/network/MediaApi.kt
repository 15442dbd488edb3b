/*
 * Declares the one multipart endpoint that uploads the user's avatar, returning an Observable that
 * emits the parsed EmptyData once or fails through onError.
 */
package it.bradatix.buddyfit.managers.network

import io.reactivex.Observable
import it.bradatix.buddyfit.models.responses.EmptyData
import okhttp3.MultipartBody
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface MediaApi {

    /**
     * Multipart upload; the part is named "file" by UserRepository.uploadAvatar.
     */
    @Multipart
    @POST("media/avatar")
    fun uploadAvatar(
        @Header("Authorization") token: String?,
        @Part file: MultipartBody.Part
    ): Observable<EmptyData>
}
