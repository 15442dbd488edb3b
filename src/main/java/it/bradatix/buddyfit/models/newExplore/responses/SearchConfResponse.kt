package it.bradatix.buddyfit.models.newExplore.responses

import it.bradatix.buddyfit.models.newExplore.ExploreContent

/**
 * Quick filters and suggested searches of the workout search.
 */
data class SearchConfResponse(
    val levels: List<ExploreContent.Level>? = null,
    val categories: List<ExploreContent.Category>? = null,
    val equipments: List<ExploreContent.Equipment>? = null,
    val suggestedSearches: List<String>? = null
)
