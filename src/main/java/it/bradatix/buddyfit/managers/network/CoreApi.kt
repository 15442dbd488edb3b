/*
 * A Retrofit suspend call that fetches the core configuration, sending the token as the
 * Authorization header and returning the raw Response.
 */
package it.bradatix.buddyfit.managers.network

import it.bradatix.buddyfit.models.responses.ApiNewBody
import it.bradatix.buddyfit.models.responses.CoreConfData
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

interface CoreApi {

    @GET("core/conf")
    suspend fun getCoreConf(@Header("Authorization") token: String?): Response<ApiNewBody<CoreConfData>>
}
