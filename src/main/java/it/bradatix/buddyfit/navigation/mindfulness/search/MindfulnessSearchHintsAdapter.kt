/*
 * Lists search hints, each with text and an image, and passes the tapped hint to onHintSelected.
 * The list starts empty and is swapped whole by setItems, which redraws every row. The image for
 * each row is filled in by the hint's own setImage.
 */
package it.bradatix.buddyfit.navigation.mindfulness.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class MindfulnessSearchHintsAdapter(
    private val onHintSelected: (MindfulnessSearchBottomSheet.SearchHint) -> Unit
) : RecyclerView.Adapter<MindfulnessSearchHintsAdapter.ViewHolder>() {

    private var hints: List<MindfulnessSearchBottomSheet.SearchHint> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_hint, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val hint = hints[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.hintText).text = hint.hintString
            // Clips the image to its view outline, so a shaped background such as a rounded one
            // also trims the picture.
            findViewById<ImageView>(R.id.hintImage).clipToOutline = true
            findViewById<ImageView>(R.id.hintImage).let {
                hint.setImage(it)
            }

            // The listener is on the whole row and is reset on each bind, so a recycled row
            // reports the hint it now shows.
            setSafeOnClickListener {
                onHintSelected(hint)
            }
        }
    }

    override fun getItemCount(): Int = hints.size

    fun setItems(newHints: List<MindfulnessSearchBottomSheet.SearchHint>) {
        // The reference is swapped rather than merged, and notifyDataSetChanged rebinds every
        // visible row because nothing finer-grained is tracked.
        hints = newHints
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
