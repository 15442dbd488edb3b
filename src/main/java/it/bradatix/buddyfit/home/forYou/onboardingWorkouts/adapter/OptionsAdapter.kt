/*
 * Shows each onboarding option as a button labelled with the option's value. Tapping a button
 * passes that option's key to the onClickOption callback. The option list is fixed at
 * construction, so the row count never changes.
 */
package it.bradatix.buddyfit.home.forYou.onboardingWorkouts.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.WorkoutsOnboardingOptions
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class OptionsAdapter(
    private val options: List<WorkoutsOnboardingOptions.KeyValue>,
    private val onClickOption: (optionKey: String) -> Unit
) : RecyclerView.Adapter<OptionsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_onboarding_workout_option, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position comes from RecyclerView and stays within getItemCount, so the index is
        // within range of options.
        val option = options[position]
        holder.itemView.findViewById<MaterialButton>(R.id.optionButton).text = option.value
        // The listener is set again on every bind, so a recycled button reports the key of the
        // option it currently shows.
        holder.itemView.findViewById<MaterialButton>(R.id.optionButton).setSafeOnClickListener {
            onClickOption.invoke(option.key)
        }
    }

    /**
     * An empty options list shows no rows.
     */
    override fun getItemCount(): Int = options.size
}
