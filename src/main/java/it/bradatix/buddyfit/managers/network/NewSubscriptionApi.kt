/*
 * Declares the endpoints that register a store purchase and drive promo campaigns. post returns an
 * Observable that errors on a non-2xx status, while the campaign calls suspend and return a
 * Response. The three campaign events share one shape: a POST with the campaign id in the path, no
 * body, and the reply body discarded as Unit.
 */
package it.bradatix.buddyfit.managers.network

import io.reactivex.Observable
import it.bradatix.buddyfit.models.Subscription
import it.bradatix.buddyfit.models.campaigns.PromoCampaign
import it.bradatix.buddyfit.models.requests.SubscriptionRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Google purchases and promo campaigns.
 */
interface NewSubscriptionApi {

    /**
     * Responds with the resulting Subscription parsed from the reply body.
     */
    @POST("subscriptions")
    fun post(
        @Header("Authorization") token: String?,
        @Body subscriptionRequest: SubscriptionRequest
    ): Observable<Subscription>

    @GET("subscriptions/campaign")
    suspend fun getCampaign(@Header("Authorization") token: String?): Response<PromoCampaign>

    @POST("subscriptions/campaigns/{idCampaign}/viewed")
    suspend fun campaignViewed(
        @Header("Authorization") token: String?,
        @Path("idCampaign") idCampaign: String
    ): Response<Unit>

    @POST("subscriptions/campaigns/{idCampaign}/clicked")
    suspend fun campaignClicked(
        @Header("Authorization") token: String?,
        @Path("idCampaign") idCampaign: String
    ): Response<Unit>

    @POST("subscriptions/campaigns/{idCampaign}/accepted")
    suspend fun campaignAccepted(
        @Header("Authorization") token: String?,
        @Path("idCampaign") idCampaign: String
    ): Response<Unit>
}
