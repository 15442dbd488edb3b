/*
 * Feeds a RecyclerView with one row per programs section: each row inflates item_programs_section,
 * and binding fills its ProgramCardListView with the section's title and programs. The click
 * callback from the constructor is handed unchanged to every row and receives a nullable id and a
 * trainer flag.
 */
package it.bradatix.buddyfit.navigation.workouts.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.utilities.carousel.ProgramCardListView

class ProgramsCategoriesAdapter(
    private val categories: List<ExploreContent.ProgramsSection>?,
    private val onClick: (id: String?, trainer: Boolean) -> Unit
) : RecyclerView.Adapter<ProgramsCategoriesAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_programs_section, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Returns without binding when the list is null, a case getItemCount already turns into
        // zero rows.
        val category = categories?.get(position) ?: return
        holder.itemView.findViewById<ProgramCardListView>(R.id.programsList)
            .title(category.title ?: "")
            .programs(category.programs)
            .onClickProgram(onClick)
            .build()
    }

    /**
     * A null list gives zero rows; three sections give three rows.
     */
    override fun getItemCount(): Int = categories?.size ?: 0
}
