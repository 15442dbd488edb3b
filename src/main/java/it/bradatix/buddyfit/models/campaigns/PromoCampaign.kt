package it.bradatix.buddyfit.models.campaigns

/**
 * A promotional campaign. No caller in the app reads its content yet.
 */
class PromoCampaign
