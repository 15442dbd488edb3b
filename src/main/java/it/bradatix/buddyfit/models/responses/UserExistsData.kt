package it.bradatix.buddyfit.models.responses

/**
 * Reply to an email check. Only the envelope's status is read.
 */
class UserExistsData
