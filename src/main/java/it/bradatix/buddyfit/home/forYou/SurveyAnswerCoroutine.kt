package it.bradatix.buddyfit.home.forYou

import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.newExplore.requests.ForYouSurveyAnswerRequest

/**
 * Sends the chosen answer of a survey: a first answer is created, a changed one (a cleared answer
 * left its id in updateAnswerId) is updated. On success the stashed id is dropped and the planner
 * is loaded again, so the survey shows as answered; a failure leaves the survey as it was.
 */
suspend fun surveyAnswerCoroutine(
    fragment: ForYouFragment,
    updateAnswerId: String?,
    body: ForYouSurveyAnswerRequest,
    surveyId: String?
) {
    val explore = fragment.repository?.explore ?: return
    val result = CoroutineResult.safeApiCall {
        if (updateAnswerId != null) explore.updateSurveyAnswer(updateAnswerId, body)
        else explore.sendSurveyAnswer(body)
    }
    if (result is CoroutineResult.Success) {
        fragment.viewModel.surveys?.find { it.surveyId == surveyId }?.updateAnswerId = null
        fragment.getPlanner()
    }
}
