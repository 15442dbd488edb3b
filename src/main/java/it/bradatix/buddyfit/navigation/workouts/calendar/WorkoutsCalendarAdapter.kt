/*
 * Shows a list of classes, which may contain null gaps, as calendar rows in a RecyclerView.
 * onCreateViewHolder inflates the row layout. onBindViewHolder fills in the time, name, live or
 * duration label, trainer photo, tags and booked marker, and makes a card tap call the supplied
 * callback with the class id. Rows are recycled, so each bind sets every visibility it uses
 * instead of relying on layout defaults. setItems swaps the whole list and redraws every row.
 */
package it.bradatix.buddyfit.navigation.workouts.calendar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.squareup.picasso.Picasso

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.models.responses.WorkoutsFilterResponse
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.view.TagIconView
import it.bradatix.buddyfit.utilities.view.TagView

import jp.wasabeef.picasso.transformations.CropCircleTransformation

class WorkoutsCalendarAdapter(private var workouts: List<BuddyfitClass?>, private val onCardClick: (String?) -> Unit) :
    RecyclerView.Adapter<WorkoutsCalendarAdapter.ViewHolder>() {

    /**
     * Caches no child views, so each bind looks them up by id.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_workouts_calendar_class, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Null entries hide the row and return before anything is bound.
        val workout = workouts[position]
        // INVISIBLE rather than GONE keeps the row's height, so a null entry leaves an empty gap
        // in the list.
        holder.itemView.visibility = if (workout == null) View.INVISIBLE else View.VISIBLE
        if (workout == null) return
        val view = holder.itemView
        val classDate = workout.attributes?.formattedStartTime()


        // The start time is shown only when it differs from the previous class
        if (position > 0) {
            // Compares the formatted strings, so two consecutive classes that both format to
            // "18:00" show the time only on the first. A null previous entry gives null, so the
            // time stays visible unless this class's time is also null.
            val prevWorkout = workouts[position - 1]
            val prevDate = prevWorkout?.attributes?.formattedStartTime()
            if (prevDate == classDate) {
                view.findViewById<TextView>(R.id.classTime).visibility = View.INVISIBLE
            } else {
                view.findViewById<TextView>(R.id.classTime).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.classTime).text = classDate
            }
        } else {
            // The first row has no predecessor to compare with, so its time is always visible.
            view.findViewById<TextView>(R.id.classTime).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.classTime).text = classDate
        }
        view.findViewById<TextView>(R.id.className).text = workout.attributes?.name

        // Both labels get their visibility set on every bind because a recycled row may still be
        // in the other state.
        if (workout.isLiveNow) {
            view.findViewById<TextView>(R.id.classLiveNow).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.classDateDurationFlag).visibility = View.GONE
        } else {
            val durationTextView = view.findViewById<TextView>(R.id.classDateDurationFlag)
            workout.setDataDurationFlagView(durationTextView)
            view.findViewById<TextView>(R.id.classLiveNow).visibility = View.GONE
            view.findViewById<TextView>(R.id.classDateDurationFlag).visibility = View.VISIBLE
        }

        view.findViewById<TextView>(R.id.trainerName).text = workout.attributes?.trainerName

        // The image is cropped to a circle. The placeholder shows while it loads, and the primary
        // colour shows if loading fails. fit() waits until the target view has been measured.
        Picasso.get().load(workout.attributes?.trainerImage)
            .placeholder(R.drawable.placeholder)
            .error(R.color.primary)
            .fit()
            .centerCrop()
            .transform(CropCircleTransformation())
            .into(view.findViewById<ShapeableImageView>(R.id.trainerImage))

        addTagsInContainer(view.findViewById<LinearLayout>(R.id.tagsContainer), workout)
        view.findViewById<FrameLayout>(R.id.bookedSection).visibility = if (workout.attributes?.isBooked == true) View.VISIBLE else View.GONE

        // The listener is replaced on each bind, so a tap reports the id of the class now bound,
        // not one from an earlier use of the row.
        view.findViewById<CardView>(R.id.classCard).setSafeOnClickListener {
            onCardClick(workout._id)
        }
    }

    private fun addTagsInContainer(container: LinearLayout, buddyfitClass: BuddyfitClass) {
        // Clearing first stops tags from a recycled row piling up. Tags are then added in this
        // order: replay-only, category, level icon, equipment icons.
        container.removeAllViews()
        if (buddyfitClass.attributes?.isReplayOnlyBool == true) container.addView(TagView(container.context).apply { with("REPLAY ONLY") })
        
        buddyfitClass.attributes?.category?.let {
            // An empty category string adds no tag.
            if (it.isNotEmpty()) container.addView(TagView(container.context).apply { with(it) })
        }
        buddyfitClass.levelIcon?.let {
            container.addView(TagIconView(container.context).apply { with(ResourcesCompat.getDrawable(container.resources, it, null)) })
        }
        buddyfitClass.attributes?.equipments?.forEach { equipment ->
            WorkoutsFilterResponse.Equipment.getIconResource(equipment)?.let {
                container.addView(TagIconView(container.context).apply { with(ResourcesCompat.getDrawable(container.resources, it, null), R.color.primaryRed) })
            }
        }
    }

    override fun getItemCount(): Int {
        return workouts.size
    }

    /**
     * The new list is stored as given, and notifyDataSetChanged rebinds every row with no per-item
     * animation.
     */
    fun setItems(workouts: List<BuddyfitClass?>) {
        this.workouts = workouts
        notifyDataSetChanged()
    }
}
