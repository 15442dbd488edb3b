/*
 * Shows a nullable list of explore workouts, whose entries may themselves be null, as RecyclerView
 * cards with a picture, a name and a minutes line. Taps report the workout id plus whether it is a
 * replay. A null entry gets a blanked row with no click listener, so a recycled view neither shows
 * nor opens a previous workout.
 */
package it.bradatix.buddyfit.navigation.suggestions.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class SuggestedWorkoutsAdapter(
    private val exploreWorkouts: List<ExploreContent.Workout?>?,
    private val onWorkoutClick: (workoutId: String?, isSession: Boolean) -> Unit
) : RecyclerView.Adapter<SuggestedWorkoutsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_suggested_workout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Returns early when the list or the entry is null, after clearing the row; getItemCount
        // keeps position within the list's range.
        val workout = exploreWorkouts?.get(position)
        if (workout == null) {
            holder.itemView.apply {
                // Every view set in the normal path is reset here, because recycled holders still
                // carry their earlier image, texts and listener.
                findViewById<ImageView>(R.id.workoutImage).setImageDrawable(null)
                findViewById<TextView>(R.id.workoutName).text = null
                findViewById<TextView>(R.id.workoutDuration).text = null
                findViewById<CardView>(R.id.workoutCard).setOnClickListener(null)
            }
            return
        }

        holder.itemView.apply {
            findViewById<ImageView>(R.id.workoutImage).setCroppedImageWithUrl(workout.pictureUrls?.list)
            findViewById<TextView>(R.id.workoutName).text = workout.name
            // duration goes through toString before formatting, so a value of 30 reaches
            // class_minutes as the string "30".
            findViewById<TextView>(R.id.workoutDuration).text = context?.getString(
                R.string.class_minutes,
                workout.duration.toString()
            )
            findViewById<CardView>(R.id.workoutCard).setSafeOnClickListener {
                // Comparing isReplay with true maps null to false, so only an explicit true marks
                // the tap as a session.
                onWorkoutClick(workout.id, workout.isReplay == true)
            }
        }
    }

    override fun getItemCount(): Int = exploreWorkouts?.size ?: 0
}
