/*
 * Exposes the mindfulness endpoints to the rest of the app as suspend functions. Each one forwards
 * exactly one call to the mindfulness api, adding the token that the auth repository holds at that
 * moment. The api and auth references are taken from the shared Repository when this object is
 * built, so that Repository must already have set its auth field. Results are not inspected here:
 * callers get the raw Retrofit Response and must check its status and body themselves.
 */
package it.bradatix.buddyfit.managers.repositories

import it.bradatix.buddyfit.managers.network.MindfulnessApi
import it.bradatix.buddyfit.models.mindfulness.MindfulnessCategory
import it.bradatix.buddyfit.models.mindfulness.MindfulnessDailyActivity
import it.bradatix.buddyfit.models.mindfulness.MindfulnessFeedbackReasons
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide
import it.bradatix.buddyfit.models.mindfulness.requests.MindfulnessFeedbackRequest
import it.bradatix.buddyfit.models.mindfulness.requests.MindfulnessFeelingRequest
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessExploreResponse
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessFeelingResponse
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessFeelingsHistoryResponse
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessFilterResponse
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessGuidesResponse
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessNotifyMeResponse
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessRandomQuoteResponse
import retrofit2.Response

/**
 * The Repository stays reachable as a public property, so holders of this object can get to the
 * other repositories through it.
 */
class MindfulnessRepository constructor(val repository: Repository) {
    private val api: MindfulnessApi = repository.apis.mindfulness
    /**
     * This keeps the AuthRepository itself rather than a token string, so each call below reads
     * token afresh and sees a token set after construction.
     */
    private val authRepository = repository.auth

    suspend fun mindfulnessExploreItems(): Response<MindfulnessExploreResponse> {
        return api.getMindfulnessExploreItems(authRepository.token)
    }

    suspend fun getRandomMotivation(): Response<MindfulnessRandomQuoteResponse> {
        return api.getRandomMotivation(authRepository.token)
    }

    suspend fun getGuide(idGuide: String): Response<MindfulnessGuide> {
        return api.getGuide(authRepository.token, idGuide)
    }

    /**
     * filterTime defaults to null, and that null is forwarded unchanged, so the api decides what
     * happens without a filter.
     */
    suspend fun getGuides(filterTime: Int? = null): Response<MindfulnessGuidesResponse> {
        return api.getGuides(authRepository.token, filterTime)
    }

    suspend fun getCategory(categoryKey: String): Response<MindfulnessCategory> {
        return api.getCategory(authRepository.token, categoryKey)
    }

    suspend fun getFeedbackConf(): Response<MindfulnessFeedbackReasons> {
        return api.getFeedbackConf(authRepository.token)
    }

    suspend fun sendFeedback(feedbackRequest: MindfulnessFeedbackRequest): Response<Unit> {
        return api.sendFeedback(authRepository.token, feedbackRequest)
    }

    suspend fun getFeelingConf(): Response<MindfulnessFeelingResponse> {
        return api.getFeelingConf(authRepository.token)
    }

    suspend fun sendFeeling(feelingRequest: MindfulnessFeelingRequest): Response<Unit> {
        return api.sendFeeling(authRepository.token, feelingRequest)
    }

    /**
     * idMood identifies the stored feeling to replace; the new content uses the same request type
     * as sendFeeling.
     */
    suspend fun updateFeeling(
        idMood: String,
        feelingRequest: MindfulnessFeelingRequest
    ): Response<Unit> {
        return api.updateFeeling(authRepository.token, idMood, feelingRequest)
    }

    /**
     * Only the response status shows whether the delete succeeded, since the body is Unit.
     */
    suspend fun deleteFeeling(idMood: String): Response<Unit> {
        return api.deleteFeeling(authRepository.token, idMood)
    }

    /**
     * Each date bound defaults to null on its own, and both are passed on unchanged; their string
     * format is whatever the api expects.
     */
    suspend fun getFeelingsHistory(
        fromDate: String? = null,
        toDate: String? = null
    ): Response<MindfulnessFeelingsHistoryResponse> {
        return api.getFeelingsHistory(authRepository.token, fromDate, toDate)
    }

    suspend fun getSuggestedGuides(): Response<MindfulnessGuidesResponse> {
        return api.getSuggestedGuides(authRepository.token)
    }

    /**
     * Unlike getFeelingsHistory, this method requires both since and until.
     */
    suspend fun getDailyActivities(since: String, until: String): Response<List<MindfulnessDailyActivity>> {
        return api.getDailyActivities(authRepository.token, since, until)
    }

    /**
     * followGuide and unfollowGuide take the same guide id and are separate calls; nothing here
     * records which guides are followed.
     */
    suspend fun followGuide(guideId: String): Response<Unit> {
        return api.followGuide(authRepository.token, guideId)
    }

    suspend fun unfollowGuide(guideId: String): Response<Unit> {
        return api.unfollowGuide(authRepository.token, guideId)
    }

    suspend fun mindfulnessFilters(): Response<MindfulnessFilterResponse> {
        return api.getMindfulnessFilters(authRepository.token)
    }

    suspend fun notifyMe(): Response<MindfulnessNotifyMeResponse> {
        return api.notifyMe(authRepository.token)
    }

}
