package it.bradatix.buddyfit.models.requests

/**
 * Asks which variant of an A/B test the user is in.
 */
data class TestABRequest(
    val testName: String
)
