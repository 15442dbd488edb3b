/*
 * Declares the paywall, status and Huawei purchase endpoints. All of them return RxJava
 * Observables that emit one parsed body and report a non-2xx status through onError. Each
 * subscription starts a new request.
 */
package it.bradatix.buddyfit.managers.network

import io.reactivex.Observable
import it.bradatix.buddyfit.models.Subscription
import it.bradatix.buddyfit.models.SubscriptionStatusData
import it.bradatix.buddyfit.models.requests.SubscriptionHuaweiRequest
import it.bradatix.buddyfit.models.responses.ApiNewBody
import it.bradatix.buddyfit.models.responses.PaywallResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Paywall contents, subscription status and Huawei purchases.
 */
interface SubscriptionApi {

    @POST("subscriptions/huawei")
    fun huaweiPost(
        @Header("Authorization") token: String?,
        @Body subscriptionHuaweiRequest: SubscriptionHuaweiRequest
    ): Observable<Subscription>

    /**
     * android and huawei call paywall paths one segment apart and parse the same PaywallResponse.
     */
    @GET("subscriptions/paywall/android")
    fun android(@Header("Authorization") token: String?): Observable<PaywallResponse>

    @GET("subscriptions/paywall/huawei")
    fun huawei(@Header("Authorization") token: String?): Observable<PaywallResponse>

    /**
     * The status arrives inside the ApiNewBody wrapper and must be unwrapped.
     */
    @GET("subscriptions/status")
    fun status(@Header("Authorization") token: String?): Observable<ApiNewBody<SubscriptionStatusData>>
}
