/*
 * Shows search hints as rows with text and an image, and passes a tapped hint's string to
 * onHintSelected. The list starts empty and is replaced as a whole through setItems. Each hint
 * loads its own image into the row's view.
 */
package it.bradatix.buddyfit.navigation.workouts.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class WorkoutsSearchHintsAdapter(
    private val onHintSelected: (String) -> Unit,
) : RecyclerView.Adapter<WorkoutsSearchHintsAdapter.ViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until setItems is called.
     */
    private var hints = listOf<WorkoutsSearchBottomSheet.SearchHint>()

    fun setItems(newHints: List<WorkoutsSearchBottomSheet.SearchHint>) {
        hints = newHints
        // The whole list is swapped with no diff, so every visible row rebinds.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_hint, parent, false)
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val hint = hints[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.hintText).text = hint.hintString
            // The image is clipped to its view's outline, so whatever the hint loads is drawn
            // inside that shape.
            findViewById<ImageView>(R.id.hintImage).setClipToOutline(true)
            hint.setImage(findViewById(R.id.hintImage))

            // The listener is attached to the whole row and replaced on each bind, so a recycled
            // row reports its current hint.
            setSafeOnClickListener {
                onHintSelected(hint.hintString)
            }
        }
    }

    override fun getItemCount() = hints.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
