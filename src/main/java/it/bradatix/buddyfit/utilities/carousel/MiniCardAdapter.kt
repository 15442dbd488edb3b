/*
 * Shows a row of mini cards for either workouts or mindfulness guides, depending on which list a
 * constructor or setter filled. Workouts are checked first, and a guide list is used only when the
 * workout list is null (or, when binding, empty). With showAll set, one extra position after the
 * last item becomes a "view all" card whose click reuses the item callback with a marker argument.
 * Holders are recycled, so each bind resets every optional section before deciding what to show.
 * The two setters swap the list and redraw all rows.
 */
package it.bradatix.buddyfit.utilities.carousel

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.mindfulness.MindfulnessTime
import it.bradatix.buddyfit.models.newExplore.ExploreContent.Equipment
import it.bradatix.buddyfit.models.newExplore.ExploreContent.Guide
import it.bradatix.buddyfit.models.newExplore.ExploreContent.Workout
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.camelCase
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.view.TagMiniIconView
import it.bradatix.buddyfit.utilities.view.TagMiniView

/**
 * The no-arg primary constructor leaves both lists null, so getItemCount is 0 until a setter
 * supplies data.
 */
class MiniCardAdapter() : RecyclerView.Adapter<MiniCardAdapter.ViewHolder>() {
    private var guides: List<Guide>? = null
    private var workouts: List<Workout>? = null

    private var workoutType: Workout.Type? = null

    private var showLiveStart: Boolean = false
    /**
     * Defaults to true, but both secondary constructors overwrite it with the caller's value.
     */
    private var showCompletedMask: Boolean = true

    /**
     * Adds exactly one trailing position past the item list, used for the "view all" card.
     */
    private var showAll = false

    private var onClickGuide: ((guideId: String?) -> Unit)? = null
    /**
     * The Boolean passed on item clicks comes from workout.isReplay, or false when that is null.
     */
    private var onClickWorkout: ((workoutId: String, shouldAskForReplayAccess: Boolean) -> Unit)? = null


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Workout mode; guides stays null, so the guide branch of onBindViewHolder is never reached
     * while workouts has items.
     */
    constructor(
            workouts: List<Workout>?,
            workoutType: Workout.Type,
            showAll: Boolean,
            showCompletedMask: Boolean,
            showLiveStart: Boolean,
            onClick: ((workoutId: String, shouldAskForReplayAccess: Boolean) -> Unit)?
    ) : this() {
        this.workouts = workouts
        this.workoutType = workoutType
        this.onClickWorkout = onClick
        this.showAll = showAll
        this.showCompletedMask = showCompletedMask
        this.showLiveStart = showLiveStart
    }

    /**
     * Guide mode; showLiveStart keeps its false default and workoutType stays null.
     */
    constructor(
            guides: List<Guide>?,
            showAll: Boolean,
            showCompletedMask: Boolean,
            onClick: ((guideId: String?) -> Unit)?
    ) : this() {
        this.guides = guides
        this.onClickGuide = onClick
        this.showAll = showAll
        this.showCompletedMask = showCompletedMask

    }


    /**
     * The workout list wins if non-null even when empty; e.g. 5 workouts with showAll gives 6
     * positions, and an empty list with showAll gives 1.
     */
    override fun getItemCount(): Int {
        if (workouts != null)
            return workouts!!.size + if (showAll) 1 else 0
        else if (guides != null)
            return guides!!.size + if (showAll) 1 else 0
        return 0
    }


    /**
     * Every position, including the "view all" slot, uses the same layout; bind toggles its
     * sections instead of using view types.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_mini_card, parent, false)
        return ViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = holder.itemView


        // Binding needs at least one workout; an empty but non-null workout list falls through to
        // the guide check.
        if (!workouts.isNullOrEmpty()) {

            // SHOW ALL BUTTON
            if (workouts?.size == position) {
                // The position equal to the list size is the extra slot, e.g. position 5 for 5
                // workouts.
                item.findViewById<LinearLayout>(R.id.showAllLayout).visibility =
                        View.VISIBLE

                item.findViewById<TextView>(R.id.showAllTextView).text =
                        item.context?.getString(R.string.view_all_workouts)

                // Passes the workout type's string form in place of an id, with false for replay
                // access; uses a plain listener, not the safe one.
                item.findViewById<CardView>(R.id.card)?.setOnClickListener {
                    onClickWorkout?.let { it1 -> it1(workoutType.toString(), false) }
                }

                // Returns before item binding, so the item sections keep whatever the recycled
                // view last showed.
                return

            } else
                item.findViewById<LinearLayout>(R.id.showAllLayout).visibility =
                        View.GONE


            // The index is always in range here, so this return only fires on a null element.
            val workout = workouts?.get(position) ?: return

            item.findViewById<ImageView>(R.id.image).setCroppedImageWithUrl(workout.pictureUrls?.list)

            // ITEMS
            item.findViewById<LinearLayout>(R.id.equipmentsContainer).removeAllViews()
            item.findViewById<LinearLayout>(R.id.equipmentsContainer).visibility =
                    View.VISIBLE
            // The container was emptied just before, so chips never pile up across rebinds. Up to
            // two equipments get one icon chip each; more than two show the first icon plus a
            // count chip, e.g. 4 items give one icon and "+3". Equipment with no icon resource
            // adds no chip.
            workout.equipments?.let {
                if (it.size <= 2) {
                    it.forEach { eq ->
                        Equipment.getIconResource(eq)?.let { icon ->
                            val chip = TagMiniIconView(item.context).apply {
                                with(
                                        ResourcesCompat.getDrawable(item.resources, icon, null),
                                        R.color.primaryRed
                                )
                            }
                            item.findViewById<LinearLayout>(R.id.equipmentsContainer).addView(chip)
                        }
                    }
                } else {

                    Equipment.getIconResource(it.first())?.let { icon ->
                        val chip = TagMiniIconView(item.context).apply {
                            with(
                                    ResourcesCompat.getDrawable(item.resources, icon, null),
                                    R.color.primaryRed
                            )
                        }
                        item.findViewById<LinearLayout>(R.id.equipmentsContainer).addView(chip)
                    }

                    val chip = TagMiniView(item.context).apply {
                        with("+" + (it.size - 1), R.color.primaryRed)
                    }
                    item.findViewById<LinearLayout>(R.id.equipmentsContainer).addView(chip)
                }
            }

            // The duration is inserted into the minutes template as text.
            item.findViewById<TextView>(R.id.duration).text = item.context?.getString(
                    R.string.class_minutes,
                    workout.duration.toString()
            )


            var flag: String? = null

            // Only "en", "es" and "it" map to a flag string; any other or null locale leaves flag
            // null and hides the view.
            when (workout.locale) {
                "en" ->
                    flag = item.context.getString(R.string.english_flag)
                "es" ->
                    flag = item.context.getString(R.string.spanish_flag)
                "it" ->
                    flag = item.context.getString(R.string.italian_flag)
            }

            if (flag == null)
                item.findViewById<TextView>(R.id.flag).visibility =
                        View.GONE
            else {
                item.findViewById<TextView>(R.id.flag).visibility =
                        View.VISIBLE
                item.findViewById<TextView>(R.id.flag).text = flag
            }


            item.findViewById<TextView>(R.id.title).text = workout.name.camelCase()

            // Hidden by default and shown only when weekPosition is non-null, so a recycled badge
            // never leaks to an unranked workout.
            item.findViewById<RelativeLayout>(R.id.topClassPositionLayout).visibility =
                    View.GONE

            workout.weekPosition?.let {
                item.findViewById<RelativeLayout>(R.id.topClassPositionLayout).visibility =
                        View.VISIBLE
                item.findViewById<TextView>(R.id.topClassPosition).text =
                        workout.weekPosition.toString()
            }


            // startsAt is parsed as a UTC date-time and shown as hour and minute by DateUtil.
            if (showLiveStart) {
                item.findViewById<CardView>(R.id.liveStartCard).visibility =
                        View.VISIBLE
                val date = DateUtil.dateTimeUTCStringToDate(workout.startsAt)

                val liveText = DateUtil.getHourMinuteStringFromDate(date)
                item.findViewById<TextView>(R.id.liveStartText).text =
                        liveText
            } else
                item.findViewById<CardView>(R.id.liveStartCard).visibility =
                        View.GONE



            // Needs isCompleted exactly true; the mask then also hides the position badge, chips
            // and live-start card that may have been shown above.
            if (workout.isCompleted == true && showCompletedMask) {
                item.findViewById<RelativeLayout>(R.id.completedMask).visibility =
                        View.VISIBLE
                item.findViewById<RelativeLayout>(R.id.topClassPositionLayout).visibility =
                        View.GONE
                item.findViewById<LinearLayout>(R.id.equipmentsContainer).visibility =
                        View.GONE
                item.findViewById<CardView>(R.id.liveStartCard).visibility =
                        View.GONE
            } else
                item.findViewById<RelativeLayout>(R.id.completedMask).visibility =
                        View.GONE



            // If workout.id is null, return@let skips the callback, so the click does nothing.
            item.findViewById<CardView>(R.id.card)?.setSafeOnClickListener {
                onClickWorkout?.let { onClick ->
                    onClick(
                            workout.id ?: return@let,
                            workout.isReplay ?: false
                    )
                }
            }
        } else if (!guides.isNullOrEmpty()) {

            // SHOW ALL BUTTON
            if (guides?.size == position) {
                // Same extra-slot rule as workouts: position equal to guides.size.
                item.findViewById<LinearLayout>(R.id.showAllLayout).visibility =
                        View.VISIBLE

                item.findViewById<TextView>(R.id.showAllTextView).text =
                        item.context?.getString(R.string.view_all_mindfulness)

                item.findViewById<CardView>(R.id.card)?.setOnClickListener {
                    // A null id is how the guide callback signals the "view all" click.
                    onClickGuide?.let { it(null) }
                }

                return

            } else
                item.findViewById<LinearLayout>(R.id.showAllLayout).visibility =
                        View.GONE

            val guide = guides?.get(position) ?: return

            item.findViewById<ImageView>(R.id.image).setCroppedImageWithUrl(guide.pictureUrls?.list)

            // DURATION
            item.findViewById<TextView>(R.id.duration).text =
                    MindfulnessTime.getDurationString(guide.durations?.min, guide.durations?.max)

            // TITLE
            item.findViewById<TextView>(R.id.title).text = guide.title.camelCase()

            // Guides never show the position badge.
            item.findViewById<RelativeLayout>(R.id.topClassPositionLayout).visibility =
                    View.GONE


            // Needs isCompleted exactly true and the mask option enabled.
            if (guide.isCompleted == true && showCompletedMask)
                item.findViewById<RelativeLayout>(R.id.completedMask).visibility =
                        View.VISIBLE
            else
                item.findViewById<RelativeLayout>(R.id.completedMask).visibility =
                        View.GONE


            item.findViewById<CardView>(R.id.card)?.setSafeOnClickListener {
                // guide.id is passed even when null.
                onClickGuide?.let { onClick -> onClick(guide.id) }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setDataWorkouts(workouts: List<Workout>?) {
        // Replaces the whole list and redraws all rows; getItemCount recomputes from the new list.
        this.workouts = workouts
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setDataGuides(guides: List<Guide>?) {
        // Has no effect on what is shown while a non-null workout list is set, since workouts are
        // checked first.
        this.guides = guides
        notifyDataSetChanged()
    }
}
