/*
 * Shows each workout level as a card with an icon label, the level's display value and a click
 * handler. The keys "beginner", "intermediate" and "advanced" each pick a string resource and a
 * drawable. Any other key gets an empty label and no drawable. Tapping the card passes the level's
 * key to the callback.
 */
package it.bradatix.buddyfit.home.forYou.onboardingWorkouts.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.WorkoutsOnboardingOptions
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class OptionsLevelAdapter(
    private val levels: List<WorkoutsOnboardingOptions.KeyValue>,
    private val onClickOption: (optionKey: String) -> Unit
) : RecyclerView.Adapter<OptionsLevelAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_onboarding_workout_option_level, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val level = levels[position]

        // The key must match exactly, so "Beginner" falls to the else branch and clears the label.
        // Clearing it also stops a recycled view from keeping a previous level's text.
        val levelIcon = when (level.key) {
            "beginner" -> holder.itemView.context.resources.getString(R.string.beginner)
            "intermediate" -> holder.itemView.context.resources.getString(R.string.intermediate)
            "advanced" -> holder.itemView.context.resources.getString(R.string.advanced)
            else -> ""
        }

        holder.itemView.findViewById<TextView>(R.id.levelIcon).text = levelIcon

        // The 0 in the else branch is passed as the start drawable, and
        // setCompoundDrawablesWithIntrinsicBounds treats 0 as no drawable. This removes any icon
        // left over from a recycled row.
        val drawableResource = when (level.key) {
            "beginner" -> R.drawable.ic_class_level_beginner
            "intermediate" -> R.drawable.ic_class_level_intermediate
            "advanced" -> R.drawable.ic_class_level_advanced
            else -> 0
        }

        holder.itemView.findViewById<TextView>(R.id.levelIcon)
            .setCompoundDrawablesWithIntrinsicBounds(drawableResource, 0, 0, 0)

        // The levelText view shows the level's value, while levelIcon shows the resource string
        // chosen from the key.
        holder.itemView.findViewById<TextView>(R.id.levelText).text = level.value
        // Only the card view gets the listener, not the whole item view. It is set again on each
        // bind so the callback receives the key of the level bound at this position.
        holder.itemView.findViewById<CardView>(R.id.card).setSafeOnClickListener {
            onClickOption.invoke(level.key)
        }
    }

    override fun getItemCount(): Int = levels.size
}
