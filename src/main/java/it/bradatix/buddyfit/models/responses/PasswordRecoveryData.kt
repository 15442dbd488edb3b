package it.bradatix.buddyfit.models.responses

/**
 * Reply to a password reset. Only its presence is checked.
 */
class PasswordRecoveryData
