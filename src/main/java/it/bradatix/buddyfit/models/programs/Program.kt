/*
 * Derives a program's progress state and completion percentage from its nullable attributes and
 * uses them to fill Android views: a state tag, a cover image and week or class labels. The state
 * getter and the tag setter both call notStarted, which compares the current time with the parsed
 * UTC start date. Missing counts fall back to zero in most places. toExploreContentProgram copies
 * the same attributes into an ExploreContent.Program and computes its own percentage. Attr holds
 * the payload fields and Rel the related classes, trainers and reviews.
 */
package it.bradatix.buddyfit.models.programs

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.ProgramReview
import it.bradatix.buddyfit.models.base.ObjRel
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.models.newModels.BuddyfitTrainer
import it.bradatix.buddyfit.models.responses.WorkoutsFilterResponse
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.getCurrentLocale
import it.bradatix.buddyfit.utilities.view.TagView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Program : ObjRel<Program.Attr, Program.Rel>() {
    companion object {
        enum class State {
            NOT_STARTED,
            STARTED_NOT_ENROLLED,
            ENROLLED,
            COMPLETED,
        }
    }

    /**
     * Checks run in order, so completion wins over enrollment: an enrolled program with 10 of 10
     * classes reports COMPLETED. Both counts default to 0, and 0 >= 0 also yields COMPLETED when
     * no class data is present.
     */
    val state get(): State {
        return when {
            attributes?.completedOverride == true -> State.COMPLETED
            attributes?.completedClasses ?: 0 >= (attributes?.totalClasses ?: 0) -> State.COMPLETED
            attributes?.isEnrolled == true -> State.ENROLLED
            !notStarted() -> State.STARTED_NOT_ENROLLED
            else -> State.NOT_STARTED
        }
    }

    /**
     * True only when the start date parses and lies in the future. An absent or unparseable date
     * counts as already started.
     */
    fun notStarted(): Boolean {
        DateUtil.dateUTCStringToDate(attributes?.startDate)?.let {
            return (Date().compareTo(it) < 0)
        } ?: run { return false }
    }

    /**
     * Looks only at daysLeft being exactly 0, independent of the class counts used by state. A
     * null daysLeft gives false.
     */
    val isCompleted get(): Boolean {
        return attributes?.daysLeft == 0
    }

    /**
     * Integer division truncates, so 7 of 9 classes gives 700 / 9 = 77. A null or non-positive
     * total returns 0.
     */
    fun percentCompletion(): Int {
        attributes?.totalClasses?.takeIf { it > 0 }?.let {
            return (attributes?.completedClasses ?: 0) * 100 / it
        } ?: run { return 0 }
    }

    /**
     * The enrolled label takes precedence over the start date and completion labels. When none
     * applies, INVISIBLE hides the tag but keeps its layout space.
     */
    fun setProgramStateTagView(tagView: TagView) {
        tagView.visibility = View.VISIBLE
        when {
            attributes?.isEnrolled == true -> tagView.with(tagView.context.getString(R.string.enrolled_to_program), R.color.primaryRed)
            // This branch runs only when notStarted parsed the start date, so the same string is
            // formatted here.
            notStarted() -> tagView.with(tagView.context.getString(R.string.item_explore_programs_start_at, attributes?.formattedStartsDate(tagView.context)), R.color.gray2a)
            isCompleted -> tagView.with(tagView.context.getString(R.string.completed), R.color.gray2a)
            else -> tagView.visibility = View.INVISIBLE
        }
    }

    fun setImage(imageView: ImageView) {
        // A null or blank URL skips the load entirely, so the view keeps whatever it already
        // shows. The placeholder appears only while a real URL loads.
        attributes?.imageUrl.takeIf { it.isNullOrBlank().not() }?.let {
            Picasso.get()
                .load(it)
                .placeholder(R.drawable.placeholder)
                .fit()
                .centerCrop()
                .into(imageView)
        }
    }

    fun setInfoProgramLabel(textview: TextView) {
        // Unlike the two labels below, a missing value is passed to the format as null rather than
        // replaced with 0.
        val weekCount = attributes?.weeksDuration?.toString()
        val classCount = attributes?.totalClasses?.toString()
        textview.text = textview.context.getString(R.string.item_explore_programs_text, weekCount, classCount)
    }

    fun setWeeksCompletedLabel(textview: TextView){
        val currentWeek = attributes?.currentWeek ?: 0
        val totalWeeks = attributes?.weeksDuration ?: 0
        textview.text = textview.context?.getString(
            R.string.program_explore_item_week,
            currentWeek.toString(),
            totalWeeks.toString()
        )
    }

    fun setClassesCompletedLabel(textview: TextView){
        val completedClasses = attributes?.completedClasses ?: 0
        val totalClasses = attributes?.totalClasses ?: 0
        textview.text = textview.context?.getString(
            R.string.program_explore_item_classes,
            completedClasses.toString(),
            totalClasses.toString()
        )
    }

    /**
     * Copies attributes field by field. The single imageUrl goes into the list slot of a new
     * PictureUrls.
     */
    fun toExploreContentProgram(): ExploreContent.Program {
        val explore = ExploreContent.Program()
        explore.id = _id
        explore.name = attributes?.name
        explore.isEnrolled = attributes?.isEnrolled
        val pictureUrls = ExploreContent.PictureUrls()
        pictureUrls.list = attributes?.imageUrl
        explore.pictureUrls = pictureUrls
        explore.currentWeek = attributes?.currentWeek
        explore.durationWeeks = attributes?.weeksDuration
        explore.completedClasses = attributes?.completedClasses
        explore.totalClasses = attributes?.totalClasses
        explore.completedOverride = attributes?.completedOverride

        // A missing or zero total counts as 1 to avoid dividing by zero
        explore.completionPerc = ((attributes?.completedClasses ?: 0) * 100) / (attributes?.totalClasses?.takeIf { it > 0 } ?: 1)

        return explore
    }

    class Attr(
        val name: String? = null,
        val imageUrl: String? = null,
        val coverVideoUrl: String? = null,
        val presentationVideoUrl: String? = null,
        val description: String? = null,
        val weeksDuration: Int? = null,
        val totalClasses: Int? = null,
        val startDate: String? = null,
        val isEnrolled: Boolean? = null,
        val isFollowed: Boolean? = null,
        val enrolledDate: String? = null,
        val currentWeek: Int? = null,
        val completedClasses: Int? = null,
        val completedOverride: Boolean? = null,
        val daysLeft: Int? = null,
        val timesPerWeek: Int? = null,
        val goodFor: List<String>? = null,
        val goodForLabels: List<String>? = null,
        val equipments: List<WorkoutsFilterResponse.Equipment>? = null,
        val isMixed: Boolean? = null,
        val isDisneyProgram: Boolean? = null,
    ) {
        /**
         * Formats day and full month name in the context's locale, or Italian when the context is
         * null. It then strips periods and capitalizes with the default locale, so "3 marzo"
         * becomes "3 Marzo". Returns null if the date does not parse.
         */
        fun formattedStartsDate(context: Context?): String? {
            DateUtil.dateUTCStringToDate(startDate)?.let { date ->
                return SimpleDateFormat("d MMMM", context?.getCurrentLocale() ?: Locale.ITALY)
                    .format(date).replace(".", "").capitalize(Locale.getDefault())
            } ?: run {
                return null
            }
        }
    }

    /**
     * Related entities; guides and rides use their specific ProgramClass subtypes.
     */
    class Rel(
        val classes: List<BuddyfitClass>? = null,
        val guides: List<ProgramClass.MindfulnessProgramClass>? = null,
        val rides: List<ProgramClass.RideProgramClass>? = null,
        val trainers: List<BuddyfitTrainer>? = null,
        val classesFeedbacks: List<ProgramReview>? = null
    )
}
