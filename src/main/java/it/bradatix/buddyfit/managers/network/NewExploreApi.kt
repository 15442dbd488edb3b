/*
 * Declares the read-only endpoints behind the new explore screen: the main feed, the workouts tab,
 * two search catalogues and the workouts search configuration. Each is a GET that takes only the
 * token and returns a Retrofit Response.
 */
package it.bradatix.buddyfit.managers.network

import it.bradatix.buddyfit.models.newExplore.responses.NewExploreResponse
import it.bradatix.buddyfit.models.newExplore.responses.SearchConfResponse
import it.bradatix.buddyfit.models.newExplore.responses.SearchResponse
import it.bradatix.buddyfit.models.newExplore.responses.WorkoutsResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

interface NewExploreApi {

    @GET("new-explore")
    suspend fun getNewExploreItems(@Header("Authorization") token: String?): Response<NewExploreResponse>

    @GET("new-explore/workouts")
    suspend fun getWorkoutsClasses(@Header("Authorization") token: String?): Response<WorkoutsResponse>

    /**
     * Everything searchable: workouts, programs, guides and trainers.
     */
    @GET("new-explore/search")
    suspend fun getSearchItems(@Header("Authorization") token: String?): Response<SearchResponse>

    /**
     * Returns the same SearchResponse type as getSearchItems, with the path scoped to the workouts
     * section.
     */
    @GET("new-explore/workouts/search")
    suspend fun getSearchWorkoutsItems(@Header("Authorization") token: String?): Response<SearchResponse>

    @GET("new-explore/workouts/search-conf")
    suspend fun getSearchWorkoutsConfs(@Header("Authorization") token: String?): Response<SearchConfResponse>
}
