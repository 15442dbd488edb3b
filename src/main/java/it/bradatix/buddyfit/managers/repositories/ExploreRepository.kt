/*
 * Calls the explore endpoints for home items, workout filters, categories, trainers, onboarding
 * workouts, first steps and survey answers, adding the current token to each request. Each method
 * is a thin suspend pass-through that returns the raw Retrofit Response, leaving status checks to
 * the caller.
 */
package it.bradatix.buddyfit.managers.repositories

import it.bradatix.buddyfit.models.newExplore.requests.ForYouSurveyAnswerRequest
import it.bradatix.buddyfit.models.requests.OnboardingWorkoutsRequest
import it.bradatix.buddyfit.models.responses.CategoryResponse
import it.bradatix.buddyfit.models.responses.ExploreResponse
import it.bradatix.buddyfit.models.responses.FirstStepsResponse
import it.bradatix.buddyfit.models.responses.TrainerResponse
import it.bradatix.buddyfit.models.responses.WorkoutsFilterResponse

import retrofit2.Response

class ExploreRepository(repository: Repository) {

	private val apiNew = repository.apis.explore
	private val authRepository = repository.auth

	/**
	 * The token is read from AuthRepository on each call, so after logout the request goes out
	 * with a null token.
	 */
	suspend fun exploreItems(): Response<ExploreResponse> = apiNew.getExploreItems(authRepository.token)
	suspend fun workoutsFilter(): Response<WorkoutsFilterResponse> = apiNew.getWorkoutsFilter(authRepository.token)
	suspend fun getCategory(categoryId: String): Response<CategoryResponse> = apiNew.getCategory(authRepository.token, categoryId)
	suspend fun getTrainer(trainerId: String): Response<TrainerResponse> = apiNew.getTrainer(authRepository.token, trainerId)
	/**
	 * Response<Unit> carries no body, so the caller can judge the result only by its status.
	 */
	suspend fun sendOnboardingWorkouts(onboardingWorkoutsRequest: OnboardingWorkoutsRequest): Response<Unit> = apiNew.sendOnboardingWorkouts(authRepository.token, onboardingWorkoutsRequest)

//	Explore settimana Explore
	suspend fun getFirstSteps(): Response<FirstStepsResponse> = apiNew.getFirstSteps(authRepository.token)
	suspend fun sendSurveyAnswer(surveyAnswerRequest: ForYouSurveyAnswerRequest): Response<Unit> = apiNew.sendSurveyAnswer(authRepository.token, surveyAnswerRequest)
	/**
	 * Unlike sendSurveyAnswer, this targets the existing answer named by answerId.
	 */
	suspend fun updateSurveyAnswer(answerId: String, surveyAnswerRequest: ForYouSurveyAnswerRequest): Response<Unit> = apiNew.updateSurveyAnswer(authRepository.token, answerId, surveyAnswerRequest)
}
