/*
 * A Retrofit interface for the explore and first-steps endpoints, made of suspend functions that
 * send the token as the Authorization header. Each returns a raw Response, so a non-2xx status
 * does not throw, and callers read the status and body themselves. The write calls declare
 * Response<Unit>, so no reply body is parsed for them.
 */
package it.bradatix.buddyfit.managers.network

import it.bradatix.buddyfit.models.newExplore.requests.ForYouSurveyAnswerRequest
import it.bradatix.buddyfit.models.requests.OnboardingWorkoutsRequest
import it.bradatix.buddyfit.models.responses.CategoryResponse
import it.bradatix.buddyfit.models.responses.ExploreResponse
import it.bradatix.buddyfit.models.responses.FirstStepsResponse
import it.bradatix.buddyfit.models.responses.TrainerResponse
import it.bradatix.buddyfit.models.responses.WorkoutsFilterResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface ExploreApi {

    @GET("explore")
    suspend fun getExploreItems(@Header("Authorization") token: String?): Response<ExploreResponse>

    @GET("explore/workouts-filter")
    suspend fun getWorkoutsFilter(@Header("Authorization") token: String?): Response<WorkoutsFilterResponse>

    /**
     * categoryId is placed into the path and URL-encoded by Retrofit, since Path defaults to
     * encoded = false.
     */
    @GET("explore/categories/{categoryId}")
    suspend fun getCategory(
        @Header("Authorization") token: String?,
        @Path("categoryId") categoryId: String
    ): Response<CategoryResponse>

    @GET("explore/trainers/{trainerId}")
    suspend fun getTrainer(
        @Header("Authorization") token: String?,
        @Path("trainerId") trainerId: String
    ): Response<TrainerResponse>

    @POST("explore/onboarding-workouts")
    suspend fun sendOnboardingWorkouts(
        @Header("Authorization") token: String?,
        @Body onboardingWorkoutsRequest: OnboardingWorkoutsRequest
    ): Response<Unit>

    @GET("explore/first-steps")
    suspend fun getFirstSteps(@Header("Authorization") token: String?): Response<FirstStepsResponse>

    /**
     * A new answer is POSTed here, while updateSurveyAnswer PUTs the same request body to an
     * existing answer's id.
     */
    @POST("explore/survey-answers")
    suspend fun sendSurveyAnswer(
        @Header("Authorization") token: String?,
        @Body surveyAnswerRequest: ForYouSurveyAnswerRequest
    ): Response<Unit>

    @PUT("explore/survey-answers/{answerId}")
    suspend fun updateSurveyAnswer(
        @Header("Authorization") token: String?,
        @Path("answerId") answerId: String,
        @Body surveyAnswerRequest: ForYouSurveyAnswerRequest
    ): Response<Unit>
}
