package it.bradatix.buddyfit.models.newExplore.requests

/**
 * The answer key chosen for a survey.
 */
data class ForYouSurveyAnswerRequest(
    val surveyId: String?,
    val answerId: String?
)
