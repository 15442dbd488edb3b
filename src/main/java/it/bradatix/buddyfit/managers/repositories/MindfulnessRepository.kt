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
 * Each call reads the token from the auth repository at call time and passes it as the first
 * argument, so no token is cached in this object.
 */
class MindfulnessRepository constructor(val repository: Repository) {
    private val api: MindfulnessApi = repository.apis.mindfulness
    /**
     * Read during construction, so Repository must assign auth before creating this class, or this
     * line throws UninitializedPropertyAccessException.
     */
    private val authRepository = repository.auth

    suspend fun mindfulnessExploreItems(): Response<MindfulnessExploreResponse> {
        return api.getMindfulnessExploreItems(authRepository.getToken())
    }

    suspend fun getRandomMotivation(): Response<MindfulnessRandomQuoteResponse> {
        return api.getRandomMotivation(authRepository.getToken())
    }

    suspend fun getGuide(idGuide: String): Response<MindfulnessGuide> {
        return api.getGuide(authRepository.getToken(), idGuide)
    }

    /**
     * A null filterTime is forwarded to the API call unchanged.
     */
    suspend fun getGuides(filterTime: Int? = null): Response<MindfulnessGuidesResponse> {
        return api.getGuides(authRepository.getToken(), filterTime)
    }

    suspend fun getCategory(categoryKey: String): Response<MindfulnessCategory> {
        return api.getCategory(authRepository.getToken(), categoryKey)
    }

    suspend fun getFeedbackConf(): Response<MindfulnessFeedbackReasons> {
        return api.getFeedbackConf(authRepository.getToken())
    }

    /**
     * Retrofit suspend calls return the Response for any HTTP status and throw only on transport
     * or conversion failure. For Response<Unit> results, isSuccessful is the only outcome to
     * check.
     */
    suspend fun sendFeedback(feedbackRequest: MindfulnessFeedbackRequest): Response<Unit> {
        return api.sendFeedback(authRepository.getToken(), feedbackRequest)
    }

    suspend fun getFeelingConf(): Response<MindfulnessFeelingResponse> {
        return api.getFeelingConf(authRepository.getToken())
    }

    suspend fun sendFeeling(feelingRequest: MindfulnessFeelingRequest): Response<Unit> {
        return api.sendFeeling(authRepository.getToken(), feelingRequest)
    }

    /**
     * The same idMood identifies the entry here and in deleteFeeling.
     */
    suspend fun updateFeeling(
        idMood: String,
        feelingRequest: MindfulnessFeelingRequest
    ): Response<Unit> {
        return api.updateFeeling(authRepository.getToken(), idMood, feelingRequest)
    }

    suspend fun deleteFeeling(idMood: String): Response<Unit> {
        return api.deleteFeeling(authRepository.getToken(), idMood)
    }

    /**
     * Both bounds are optional strings passed through without parsing or validation.
     */
    suspend fun getFeelingsHistory(
        fromDate: String? = null,
        toDate: String? = null
    ): Response<MindfulnessFeelingsHistoryResponse> {
        return api.getFeelingsHistory(authRepository.getToken(), fromDate, toDate)
    }

    suspend fun getSuggestedGuides(): Response<MindfulnessGuidesResponse> {
        return api.getSuggestedGuides(authRepository.getToken())
    }

    /**
     * Unlike getFeelingsHistory, both bounds are required here.
     */
    suspend fun getDailyActivities(since: String, until: String): Response<List<MindfulnessDailyActivity>> {
        return api.getDailyActivities(authRepository.getToken(), since, until)
    }

    suspend fun followGuide(guideId: String): Response<Unit> {
        return api.followGuide(authRepository.getToken(), guideId)
    }

    suspend fun unfollowGuide(guideId: String): Response<Unit> {
        return api.unfollowGuide(authRepository.getToken(), guideId)
    }

    suspend fun mindfulnessFilters(): Response<MindfulnessFilterResponse> {
        return api.getMindfulnessFilters(authRepository.getToken())
    }

    suspend fun notifyMe(): Response<MindfulnessNotifyMeResponse> {
        return api.notifyMe(authRepository.getToken())
    }

}
