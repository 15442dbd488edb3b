package it.bradatix.buddyfit.models

/**
 * A social login linked to the user. Only whether any exist is read.
 */
class SocialAccount
