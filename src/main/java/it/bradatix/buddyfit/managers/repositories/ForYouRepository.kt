/*
 * Calls the personalised planner endpoints: the daily plan, saved preferences, week status, user
 * count, a suggested class, first steps, suggestions and sending the chosen plan. Each method
 * forwards the token read from AuthRepository at call time and returns the raw Retrofit Response
 * for the caller to check.
 */
package it.bradatix.buddyfit.managers.repositories

import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.models.newExplore.requests.ForYouPlannerPreferencesRequest
import it.bradatix.buddyfit.models.newExplore.responses.ForYouCurrentUserCountResponse
import it.bradatix.buddyfit.models.newExplore.responses.ForYouFirstStepsResponse
import it.bradatix.buddyfit.models.newExplore.responses.ForYouPlannerPreferencesResponse
import it.bradatix.buddyfit.models.newExplore.responses.ForYouResponse
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.models.responses.WorkoutsOnboardingSuggestionResponse

import retrofit2.Response

class ForYouRepository(repository: Repository) {
    private val apiNew = repository.apis.forYou
    private val authRepository = repository.auth

    /**
     * The day argument defaults to null and is passed on as is, so callers may leave it out.
     */
    suspend fun getForYouPlanner(day: String? = null): Response<ForYouResponse> = apiNew.getForYouPlanner(authRepository.token, day)
    suspend fun getForYouPlannerPreferences(): Response<ForYouPlannerPreferencesResponse> = apiNew.getForYouPlannerPreferences(authRepository.token)
    /**
     * The body is a bare list of day statuses, not wrapped in a response object.
     */
    suspend fun getForYouPlannerWeekStatus(): Response<List<ForYouContent.PlannerDayStatus>> = apiNew.getForYouPlannerWeekStatus(authRepository.token)
    suspend fun getCurrentUserCount(): Response<ForYouCurrentUserCountResponse> = apiNew.getCurrentUserCount(authRepository.token)
    suspend fun getSuggest(): Response<BuddyfitClass> = apiNew.getSuggest(authRepository.token)

//    Onboarding dei lavoro settimana explore
    suspend fun getFirstSteps(): Response<ForYouFirstStepsResponse> = apiNew.getFirstSteps(authRepository.token)
    suspend fun getSuggestions(): Response<WorkoutsOnboardingSuggestionResponse> = apiNew.getSuggestions(authRepository.token)
    /**
     * No body comes back; only the status tells whether the plan was accepted.
     */
    suspend fun sendPlanning(plannerRequest: ForYouPlannerPreferencesRequest): Response<Unit> = apiNew.sendPlanning(authRepository.token, plannerRequest)
}
