/*
 * Holds three RecyclerView adapters for the mindfulness quick filters: durations shown as chips,
 * categories shown as image cards, and suggested search strings. Each one takes a list and a click
 * callback, binds row i from element i, and hands the tapped element back to the caller, which
 * decides what the filter does. None of them calls a notify method, so a caller that changes a
 * list after the adapter is attached has to notify the adapter itself.
 */
package it.bradatix.buddyfit.navigation.mindfulness.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.squareup.picasso.Picasso
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessFilterResponse
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class MindfulnessQuickFilterAdapters {

    class DurationAdapter(
        private val durations: MutableList<Int>,
        private val onClick: ((item: Int) -> Unit),
    ) : RecyclerView.Adapter<DurationAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_mindfulness_filter_duration, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            val duration = durations[i]
            holder.itemView.apply {
                // The label is built inline from the minute count, so 10 shows as "10 min" instead
                // of coming from a string resource.
                findViewById<Chip>(R.id.chip).text = "$duration min"

                // The listener is set again on every bind so that a recycled chip reports the
                // duration of the row it now shows.
                findViewById<Chip>(R.id.chip).setSafeOnClickListener {
                    onClick(duration)
                }
            }

        }

        override fun getItemCount(): Int = durations.size

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v)
    }

    class CategoryAdapter(
        private val categories: MutableList<MindfulnessFilterResponse.Category>,
        private val onClick: ((item: MindfulnessFilterResponse.Category) -> Unit),
    ) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_mindfulness_filter_category, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            val category = categories[i]
            holder.itemView.apply {
                // fit() waits until the ImageView has been measured and resizes the image to it,
                // and centerCrop fills that size without distortion; the image is reloaded on
                // every bind, so a recycled card gets the picture of its new category.
                Picasso.get().load(category.pictureUrl).fit().centerCrop()
                    .into(findViewById<ImageView>(R.id.image))
                // A null label gives a null text, so the card shows no caption rather than
                // failing.
                findViewById<TextView>(R.id.label).text = category.label?.capitalizeWords()

                // The whole card is the tap target, and the full category object goes back to the
                // caller, not just its label.
                findViewById<CardView>(R.id.card).setSafeOnClickListener {
                    onClick(category)
                }
            }

        }

        override fun getItemCount(): Int = categories.size

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v)
    }

    class TrySearchingAdapter(
        private val items: MutableList<String>,
        private val onClick: ((item: String) -> Unit),
    ) :
        RecyclerView.Adapter<TrySearchingAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_filter_try_searching, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            val item = items[i]
            holder.itemView.apply {
                findViewById<TextView>(R.id.searchString).text = item

                // The whole row layout is the tap target, and the raw string goes back unchanged
                // so that the caller can use it as the search text.
                findViewById<LinearLayoutCompat>(R.id.trySearchLayout).setSafeOnClickListener {
                    onClick(item)
                }
            }

        }

        override fun getItemCount(): Int = items.size

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v)
    }

}
