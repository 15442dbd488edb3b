package it.bradatix.buddyfit.models.newModels

import it.bradatix.buddyfit.models.newExplore.ExploreContent

/**
 * Classes reserved to the user's company, with the company's logo.
 */
data class BuddyfitCompanyClasses(
    val company: Company? = null,
    val classes: List<ExploreContent.Workout>? = null
) {
    data class Company(
        val companyLogoUrl: String? = null
    )
}
