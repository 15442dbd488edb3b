/*
 * Binds the cards of one horizontal program carousel: name, state tag, image and a summary of
 * weeks and classes. A tap on a card reports its program id through onClickProgram. The tag and
 * image views are handed to Program's own setProgramStateTagView and setImage.
 */
package it.bradatix.buddyfit.navigation.programs.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.programs.Program
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class ProgramCategoryAdapter(
    private val programs: List<Program>,
    private val onClickProgram: (String?) -> Unit
) :
    RecyclerView.Adapter<ProgramCategoryAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.home_item_program, parent, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val program = programs.get(position)
        holder.itemView.apply {
            findViewById<TextView>(R.id.programName)?.text = program?.attributes?.name
            program?.setProgramStateTagView(findViewById(R.id.programStateTagView))
            program?.setImage(findViewById(R.id.programImage))

            // The listener sits on the whole card, so a tap anywhere on it counts. The id may be
            // null and is passed on as it is.
            setSafeOnClickListener {
                onClickProgram(program?._id)
            }


            // Visibility is set on every bind, so a recycled card always shows the summary line.
            findViewById<TextView>(R.id.programInfo)?.visibility = View.VISIBLE
            // Weeks and classes are formatted as strings; for example, 8 weeks and 24 classes
            // become "8" and "24" in the resource text.
            findViewById<TextView>(R.id.programInfo)?.text = context.getString(
                R.string.item_explore_programs_text,
                program?.attributes?.weeksDuration?.toString(),
                program?.attributes?.totalClasses?.toString()
            )
        }
    }

    override fun getItemCount(): Int {
        return programs.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }
}
