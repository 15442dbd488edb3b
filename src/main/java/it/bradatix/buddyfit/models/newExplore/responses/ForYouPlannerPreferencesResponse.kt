package it.bradatix.buddyfit.models.newExplore.responses

/**
 * The saved weekly goal. Callers only check that one exists.
 */
class ForYouPlannerPreferencesResponse
