/*
 * Binds a fixed list of mindfulness guides to cards showing a picture, title, duration text and
 * one category tag, and passes card taps to MindfulnessInterface with the guide's _id. The list is
 * set in the constructor and never changed, so the fragment shows a new list by creating a new
 * adapter.
 */
package it.bradatix.buddyfit.navigation.mindfulness.mood.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide
import it.bradatix.buddyfit.navigation.mindfulness.interfaces.MindfulnessInterface
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.view.TagView
import java.util.Locale

class SuggestedGuidesAdapter(
    private val guides: List<MindfulnessGuide>,
    private val mindfulnessInterface: MindfulnessInterface
) : RecyclerView.Adapter<SuggestedGuidesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_mood_suggested_guide, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Fields are read with safe calls, so a guide missing its attributes binds null text and a
        // null picture URL instead of throwing.
        guides[position].let { guide ->
            holder.itemView.findViewById<ImageView>(R.id.image)
                .setCroppedImageWithUrl(guide?.attributes?.pictureUrl)
            holder.itemView.findViewById<TextView>(R.id.title).text = guide?.attributes?.title
            holder.itemView.findViewById<TextView>(R.id.time).text =
                guide?.durationMinMaxString
            // Holders are recycled, so old tags must be cleared first; otherwise a reused card
            // would pile up tags from earlier guides.
            holder.itemView.findViewById<FlexboxLayout>(R.id.tagsContainer).removeAllViews()
            holder.itemView.findViewById<FlexboxLayout>(R.id.tagsContainer).addView(
                TagView(holder.itemView.context).with(
                    guide?.attributes?.translatedCategory?.toUpperCase(
                        Locale.getDefault()
                    )
                )
            )
            // The listener is replaced on every bind, so a tap always reports the guide currently
            // shown, not the first guide bound to this holder.
            holder.itemView.findViewById<CardView>(R.id.card).setSafeOnClickListener {
                mindfulnessInterface.showGuide(guide?._id)
            }
        }
    }

    override fun getItemCount(): Int {
        return guides.size
    }

    /**
     * Caches no child views; each bind looks them up again with findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
