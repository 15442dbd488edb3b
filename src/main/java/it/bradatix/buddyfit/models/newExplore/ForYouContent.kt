package it.bradatix.buddyfit.models.newExplore

/**
 * An item of the For You planner: a workout, ride, story or guide goal, or one of the cards built
 * on the same shape (weekly challenge, year in review, latest program). type tells which payload
 * is set. The nested classes are the other cards of the planner. Every field may be null.
 */
class ForYouContent {
    /**
     * "workout", "ride", "story" or "mindfulness_audioguide".
     */
    var type: String? = null
    var title: String? = null
    var tags: List<String>? = null
    var order: Int? = null
    var completed: Boolean? = null
    /**
     * False for the day's goals; anything else counts as an extra goal.
     */
    var additional: Boolean? = null
    var backgroundUrl: ExploreContent.PictureUrls? = null
    /**
     * Card images of a weekly challenge.
     */
    var images: List<String>? = null
    /**
     * Address of the year-in-review stories.
     */
    var yearInReview: String? = null
    /**
     * The program of a latest-program card.
     */
    var programId: String? = null

    var workout: Workout? = null
    var guide: Guide? = null
    var ride: Ride? = null
    var story: Story? = null

    class Workout {
        var trainingClassId: String? = null
        var duration: Int? = null
        var isReplay: Boolean? = null
        var isBooked: Boolean? = null
        /**
         * The user's rating, null until rated.
         */
        var stars: Int? = null
    }

    class Guide {
        var guideId: String? = null
        var durations: ExploreContent.Guide.Durations? = null
        var stars: Int? = null
    }

    class Ride {
        var programRideId: String? = null
        /**
         * Goal distance in meters.
         */
        var distance: Int? = null
        /**
         * Goal time in seconds.
         */
        var duration: Int? = null
    }

    class Story {
        var coverUrl: String? = null
        var story: Content? = null

        class Content {
            var options: Options? = null
            var pages: List<Page>? = null
        }

        class Options {
            /**
             * When true the card shows only the cover image.
             */
            var coverOnly: Boolean? = null
        }

        class Page {
            var actions: List<Action>? = null
        }

        class Action {
            var type: String? = null
        }
    }

    /**
     * The workout as a carousel item. Items that are not workouts give a workout with no id.
     */
    fun toExploreWorkout(): ExploreContent.Workout {
        val w = ExploreContent.Workout()
        w.id = workout?.trainingClassId
        w.name = title
        w.duration = workout?.duration
        w.pictureUrls = backgroundUrl
        w.isReplay = workout?.isReplay
        w.isCompleted = completed
        return w
    }

    class Step {
        /**
         * Such as "did_first_class" or "set_weekly_goal".
         */
        var stepType: String? = null
        var isCompleted: Boolean? = null
    }

    class PlannerDayStatus {
        var workoutScheduled: Boolean? = null
        var workoutDone: Boolean? = null
    }

    class DisneyChallenge {
        var programId: String? = null
        var joined: Boolean? = null
        var completed: Boolean? = null
        var expireDate: String? = null
        var totalClasses: Int? = null
        var completedClasses: Int? = null
        /**
         * Where the card goes in the planner: "activityProgress" (before the day's goals) or
         * "activities" (after them).
         */
        var after: String? = null
    }

    class Challenge {
        var joined: Boolean? = null
        var completed: Boolean? = null
        var expireDate: String? = null
        var completedClasses: Int? = null
    }

    class Contest {
        var contestId: String? = null
        var joined: Boolean? = null
        var carouselTitle: String? = null
        var images: List<String>? = null
    }

    class MoodCheckIn {
        var show: Boolean? = null
        var mood: Mood? = null

        /**
         * Today's mood check-in. No caller reads its content yet.
         */
        class Mood
    }

    class Survey {
        var surveyId: String? = null
        var question: String? = null
        var surveyProgramTopic: ProgramTopic? = null
        var answers: List<SurveyAnswer>? = null
        /**
         * The user's answer, null while unanswered.
         */
        var answer: UserAnswer? = null
        /**
         * Id of a cleared answer, kept so the next choice updates it instead of adding one.
         */
        var updateAnswerId: String? = null

        class SurveyAnswer {
            var key: String? = null
            var label: String? = null
        }

        class UserAnswer {
            var id: String? = null
        }

        class ProgramTopic {
            var name: String? = null
            var trainers: List<TopicTrainer?>? = null
        }

        class TopicTrainer {
            var profilePicture: String? = null
        }
    }

    class YearInReview {
        var pages: List<YearInReviewPage?>? = null

        class YearInReviewPage {
            /**
             * Such as "intro_video" or "favourite_trainer".
             */
            var type: String? = null
            /**
             * Seconds the page stays on screen.
             */
            var duration: Int? = null
            var title: String? = null
            var description: String? = null
            var imageUrl: String? = null
            var videoUrl: String? = null
            var yearInReviewSuggestedActivity: SuggestedActivity? = null
            var yearInReviewFavouriteCategories: List<FavouriteCategory>? = null
            var yearInReviewFavouriteCategory: FavouriteCategory? = null
            var yearInReviewFavouriteTrainer: FavouriteTrainer? = null
        }

        class SuggestedActivity {
            var programId: String? = null
        }

        class FavouriteCategory {
            var name: String? = null
            var pictureUrl: String? = null
            var userPercentage: Int? = null
        }

        class FavouriteTrainer {
            var name: String? = null
            var trainerPic: String? = null
        }
    }
}
