package it.bradatix.buddyfit.models.responses

/**
 * Reply to an enrolment or booking. Callers only check that the call succeeded.
 */
class EnrollResponse
