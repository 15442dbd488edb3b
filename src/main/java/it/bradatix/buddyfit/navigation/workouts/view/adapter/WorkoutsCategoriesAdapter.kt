/*
 * Feeds a RecyclerView with one row per workouts section, inflating item_workouts_section and
 * filling its MiniCardListView with the section's title and classes. The constructor's click
 * callback, which takes a non-null id and a trainer flag, is passed to every row.
 */
package it.bradatix.buddyfit.navigation.workouts.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.utilities.carousel.MiniCardListView

class WorkoutsCategoriesAdapter(
    private val categories: List<ExploreContent.WorkoutsSection>?,
    private val onClick: (id: String, trainer: Boolean) -> Unit
) : RecyclerView.Adapter<WorkoutsCategoriesAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_workouts_section, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories?.get(position) ?: return
        // Each bind sets every value again, so a recycled row shows the current section; a null
        // title becomes empty text.
        holder.itemView.findViewById<MiniCardListView>(R.id.workoutsList)
            .title(category.title ?: "")
            .workouts(category.classes)
            .onClickWorkout(onClick)
            .build()
    }

    /**
     * A null list creates no rows, so the early return in onBindViewHolder is only a guard.
     */
    override fun getItemCount(): Int = categories?.size ?: 0
}
