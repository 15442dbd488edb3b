/*
 * Backs a paged day-count picker by binding each position to the number at the same index, e.g.
 * with days 1 to 7 the third page shows "3".
 */
package it.bradatix.buddyfit.home.forYou.goals

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R

/**
 * The pages of the day-count picker: one big number a page.
 */
class DaysAdapter(private val days: List<Int>) : RecyclerView.Adapter<DaysAdapter.ViewHolder>() {

    /**
     * Holds no view references; each bind looks the text up by id.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_set_goals_day, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.dayNumber).text = days[position].toString()
    }

    override fun getItemCount(): Int = days.size
}
