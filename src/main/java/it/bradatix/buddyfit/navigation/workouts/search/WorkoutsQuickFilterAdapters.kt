/*
 * Four RecyclerView adapters for the workout search filters. Each one inflates a single row
 * layout, fills it from a list passed in at construction and sends the bound item back through its
 * click callback. No method here changes these lists, so each item count comes from the list as it
 * was handed in. Level, category and equipment lists allow null entries. A null entry binds with
 * no label text and still reaches its callback as null. The view holders store no views, so every
 * bind looks them up again with findViewById.
 */
package it.bradatix.buddyfit.navigation.workouts.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.squareup.picasso.Picasso
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The outer class holds no state or members of its own. It only groups the four adapters under one
 * name.
 */
class WorkoutsQuickFilterAdapters {

    // Level adapter
    class LevelAdapter(
        private val levels: List<ExploreContent.Level?>,
        private val onClick: (ExploreContent.Level?) -> Unit,
    ) : RecyclerView.Adapter<LevelAdapter.ViewHolder>() {

        /**
         * This holder keeps no view fields, so onBindViewHolder finds the chip on every bind.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_workout_filter_level, parent, false)
            )

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            /**
             * RecyclerView passes positions from 0 until getItemCount, so this lookup stays inside
             * the list.
             */
            val level = levels[position]
            holder.itemView.findViewById<Chip>(R.id.chip).apply {
                text = level?.label?.capitalizeWords()
                // The listener is replaced on every bind, so a recycled chip reports the level it
                // shows now and not the one it showed before.
                setSafeOnClickListener { onClick(level) }
            }
        }

        override fun getItemCount() = levels.size
    }

    // Category adapter
    class CategoryAdapter(
        private val categories: List<ExploreContent.Category?>,
        private val onClick: (ExploreContent.Category?) -> Unit,
    ) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_workout_filter_category, parent, false)
            )

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val category = categories[position]
            holder.itemView.apply {
                // The null-safe chain sends a null category, a null URL or an empty URL to the
                // else branch.
                if (!category?.pictureUrl.isNullOrEmpty()) {
                    Picasso.get()
                        .load(category?.pictureUrl)
                        .fit()
                        .centerCrop()
                        .into(findViewById<ImageView>(R.id.image))
                } else {
                    // Rows are recycled. Without cancelling and clearing, a load still running for
                    // an earlier category could land in this image, or that category's picture
                    // could stay on screen.
                    Picasso.get().cancelRequest(findViewById<ImageView>(R.id.image))
                    findViewById<ImageView>(R.id.image).setImageDrawable(null)
                }
                // A null category or null label sets the text to null, which leaves the label
                // empty.
                findViewById<TextView>(R.id.label).text = category?.label?.capitalizeWords()
                findViewById<CardView>(R.id.card).setSafeOnClickListener { onClick(category) }
            }
        }

        override fun getItemCount() = categories.size
    }

    // Equipment adapter
    class EquipmentAdapter(
        private val equipments: List<ExploreContent.Equipment?>,
        private val onClick: (ExploreContent.Equipment?) -> Unit,
    ) : RecyclerView.Adapter<EquipmentAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_workout_filter_equipment, parent, false)
            )

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val equipment = equipments[position]
            holder.itemView.apply {
                findViewById<TextView>(R.id.labelEquipment).text = equipment?.label?.capitalizeWords()

                // A non-null resource id shows the drawable. A null id sets the image to GONE so
                // it takes no layout space. Visibility is set in both branches because a recycled
                // row may arrive in the other state.
                ExploreContent.Equipment.getIconResource(equipment?._key)?.let { imageRes ->
                    findViewById<ImageView>(R.id.imageEquipment).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imageEquipment).setImageDrawable(
                        ResourcesCompat.getDrawable(resources, imageRes, null)
                    )
                } ?: run {
                    findViewById<ImageView>(R.id.imageEquipment).visibility = View.GONE
                }

                findViewById<CardView>(R.id.cardEquipment).setSafeOnClickListener {
                    onClick(equipment)
                }
            }
        }

        override fun getItemCount() = equipments.size
    }

    /**
     * This adapter binds plain strings instead of model objects, and a click passes back the same
     * string that is shown.
     */
    class TrySearchingAdapter(
        private val items: List<String>,
        private val onClick: (String) -> Unit,
    ) : RecyclerView.Adapter<TrySearchingAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_search_filter_try_searching, parent, false)
            )

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.apply {
                findViewById<TextView>(R.id.searchString).text = item
                // The click is attached to the inner layout, not to itemView, so only that layout
                // responds.
                findViewById<LinearLayoutCompat>(R.id.trySearchLayout).setSafeOnClickListener { onClick(item) }
            }
        }

        override fun getItemCount() = items.size
    }
}
