/*
 * Forwards the explore and search endpoints of the new explore api as suspend calls. Each call
 * carries the auth repository's current token and returns the raw Retrofit Response.
 * getSearchItems and getSearchWorkoutsItems share the SearchResponse type but call different api
 * methods.
 */
package it.bradatix.buddyfit.managers.repositories

import it.bradatix.buddyfit.managers.network.NewExploreApi
import it.bradatix.buddyfit.models.newExplore.responses.NewExploreResponse
import it.bradatix.buddyfit.models.newExplore.responses.SearchConfResponse
import it.bradatix.buddyfit.models.newExplore.responses.SearchResponse
import it.bradatix.buddyfit.models.newExplore.responses.WorkoutsResponse
import retrofit2.Response

/**
 * Unlike some sibling repositories, this class does not keep the Repository as a property; only
 * the api and auth references remain after construction.
 */
class NewExploreRepository constructor(repository: Repository) {
    private val apiNew: NewExploreApi = repository.apis.newExplore
    private val authRepository = repository.auth

    suspend fun newExploreItems(): Response<NewExploreResponse> {
        return apiNew.getNewExploreItems(authRepository.token)
    }

    suspend fun getWorkoutsClasses(): Response<WorkoutsResponse> {
        return apiNew.getWorkoutsClasses(authRepository.token)
    }

    suspend fun getSearchItems(): Response<SearchResponse> {
        return apiNew.getSearchItems(authRepository.token)
    }

    suspend fun getSearchWorkoutsItems(): Response<SearchResponse> {
        return apiNew.getSearchWorkoutsItems(authRepository.token)
    }

    suspend fun getSearchWorkoutsConfs(): Response<SearchConfResponse> {
        return apiNew.getSearchWorkoutsConfs(authRepository.token)
    }

}
