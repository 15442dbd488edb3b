/*
 * Pairs an optional title with the programs listed under it.
 */
package it.bradatix.buddyfit.models.programs

class ProgramCategory(
    val title: String? = null,
    val programs: List<Program>? = null
)
