/*
 * Shows a nullable list of explore programs as RecyclerView cards with a picture, a name and an
 * info line built from week and class counts. Tapping a card passes that program's id to the
 * caller's callback. A null list yields zero items.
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

class SuggestedProgramsAdapter(
    private val programs: List<ExploreContent.Program>?,
    private val onProgramClick: (programId: String?) -> Unit
) : RecyclerView.Adapter<SuggestedProgramsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_suggested_program, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Elements are non-null, so this return fires only for a null list, which getItemCount
        // already reports as empty.
        val program = programs?.get(position) ?: return

        holder.itemView.apply {
            findViewById<ImageView>(R.id.programImage).setCroppedImageWithUrl(program.pictureUrls?.list)
            findViewById<TextView>(R.id.programName).text = program.name
            // Null counts fall back to 0. For example, a null durationWeeks with 12 totalClasses
            // formats with 0 and 12.
            findViewById<TextView>(R.id.programInfo).text = context.getString(
                R.string.program_info,
                program.durationWeeks ?: 0,
                program.totalClasses ?: 0
            )
            // Each bind installs a fresh listener that captures this row's program, so a recycled
            // card opens the program it currently shows; the id passed may be null.
            findViewById<CardView>(R.id.programCard).setSafeOnClickListener {
                onProgramClick(program.id)
            }
        }
    }

    override fun getItemCount(): Int = programs?.size ?: 0
}
