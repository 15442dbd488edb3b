/*
 * Handles subscription purchases, paywall and status lookups, and promo campaign tracking across
 * two api interfaces. The purchase, paywall and status calls return RxJava Observables that
 * subscribe on the io scheduler and deliver results on the Android main thread, so subscribers can
 * update views directly. Campaign calls are suspend functions that return the raw Retrofit
 * Response. post and the campaign calls use the new subscription api; huaweiPost, the paywall
 * calls and the status call use the other api.
 */
package it.bradatix.buddyfit.managers.repositories

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import it.bradatix.buddyfit.managers.network.NewSubscriptionApi
import it.bradatix.buddyfit.managers.network.SubscriptionApi
import it.bradatix.buddyfit.models.Subscription
import it.bradatix.buddyfit.models.SubscriptionStatusData
import it.bradatix.buddyfit.models.campaigns.PromoCampaign
import it.bradatix.buddyfit.models.requests.SubscriptionHuaweiRequest
import it.bradatix.buddyfit.models.requests.SubscriptionRequest
import it.bradatix.buddyfit.models.responses.ApiNewBody
import it.bradatix.buddyfit.models.responses.PaywallResponse
import retrofit2.Response

class SubscriptionRepository constructor(repository: Repository) {
    private val api: NewSubscriptionApi = repository.apis.newSubscription
    private val subscriptionApi: SubscriptionApi = repository.apis.subscriptionApi
    private val authRepository = repository.auth

    /**
     * The order of the two operators does not change the threading. subscribeOn moves the upstream
     * work to io wherever it appears in the chain, and observeOn switches downstream emissions to
     * the main thread.
     */
    fun post(subscriptionRequest: SubscriptionRequest): Observable<Subscription> {
        return api.post(authRepository.token, subscriptionRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    fun huaweiPost(subscriptionHuaweiRequest: SubscriptionHuaweiRequest): Observable<Subscription> {
        return subscriptionApi.huaweiPost(authRepository.token, subscriptionHuaweiRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getPaywall(): Observable<PaywallResponse> {
        return subscriptionApi.android(authRepository.token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    fun getPaywallHuawei(): Observable<PaywallResponse> {
        return subscriptionApi.huawei(authRepository.token)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * The status data arrives wrapped in ApiNewBody, so subscribers must unwrap it.
     */
    fun getSubscriptionStatus(): Observable<ApiNewBody<SubscriptionStatusData>> {
        return subscriptionApi.status(authRepository.token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    suspend fun getCampaign(): Response<PromoCampaign> {
        return api.getCampaign(authRepository.token)
    }

    /**
     * campaignViewed, campaignClicked and campaignAccepted each report one event for the given
     * campaign id. They return only a status, with a Unit body.
     */
    suspend fun campaignViewed(idCampaign: String): Response<Unit> {
        return api.campaignViewed(authRepository.token, idCampaign)
    }

    suspend fun campaignClicked(idCampaign: String): Response<Unit> {
        return api.campaignClicked(authRepository.token, idCampaign)
    }

    suspend fun campaignAccepted(idCampaign: String): Response<Unit> {
        return api.campaignAccepted(authRepository.token, idCampaign)
    }
}
