package it.bradatix.buddyfit.models.responses

import it.bradatix.buddyfit.models.programs.ProgramCategory

/**
 * All programs, grouped by category.
 */
data class ProgramsResponse(
    val programs: List<ProgramCategory>? = null
)
