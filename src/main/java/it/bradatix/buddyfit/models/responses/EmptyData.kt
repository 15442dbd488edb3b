package it.bradatix.buddyfit.models.responses

/**
 * Reply with no content worth reading.
 */
class EmptyData
