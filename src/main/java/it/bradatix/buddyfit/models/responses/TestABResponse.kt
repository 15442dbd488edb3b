package it.bradatix.buddyfit.models.responses

/**
 * The user's variant of an A/B test.
 */
data class TestABResponse(
    val testAbUserValueStruct: TestAbUserValueStruct? = null
) {
    data class TestAbUserValueStruct(
        val value: Int? = null
    )
}
