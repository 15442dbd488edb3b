package it.bradatix.buddyfit.models.responses

/**
 * Old explore page. No caller reads its content.
 */
class ExploreResponse
