/*
 * Defines the closed set of entries the home screen can show, in two sealed branches: explore
 * entries, some with a nullable payload from explore responses, and for-you entries, none with
 * data. Because both levels are sealed, a `when` over HomeItem or either branch can cover every
 * case without an else. These are plain classes, so two instances are equal only if they are the
 * same object.
 */
package it.bradatix.buddyfit.home

import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.models.newExplore.responses.NewExploreResponse
import it.bradatix.buddyfit.models.newModels.BuddyfitCompanyClasses

sealed class HomeItem {

  sealed class NewExploreItem: HomeItem() {
    class SearchBar: NewExploreItem()
    class MacroCategories: NewExploreItem()
    /**
     * Every payload here is nullable, so renderers must handle an entry whose data is absent.
     */
    class Contest(val contest: ForYouContent.Contest?): NewExploreItem()
    class WeeklyChallenge(val weeklyChallenge: ForYouContent?): NewExploreItem()
    class CompanyContents(val companyClasses: BuddyfitCompanyClasses?): NewExploreItem()
    class ForYouContents(val forYouClasses: List<ExploreContent.Workout>?): NewExploreItem()
    class NewContents(val newContents: NewExploreResponse.NewContent?): NewExploreItem()
  }

  /**
   * None of these carry data, so whatever they show must come from elsewhere.
   */
  sealed class ForYouItem: HomeItem() {
    class CalendarWeek: ForYouItem()
    class FirstSteps: ForYouItem()
    class WeekGoal: ForYouItem()
    class XmasBadgeView: ForYouItem()
    class XMasContestView: ForYouItem()
    class TodayContents: ForYouItem()
    class EnrolledPrograms: ForYouItem()
    class YearInReview: ForYouItem()
    class ExtraContents: ForYouItem()
    class NewProgram: ForYouItem()
    class MoodView: ForYouItem()
    class Surveys: ForYouItem()
    class NextLives: ForYouItem()
    class SuggestedClasses: ForYouItem()
    class DownloadedClasses: ForYouItem()
    class Feedback: ForYouItem()
  }

}
