/*
 * Shows hint strings in a RecyclerView, one inflated row per string, and passes the tapped string
 * back through onClick. The items list is fixed at construction, so the row count never changes
 * for an adapter instance.
 */
package it.bradatix.buddyfit.home.newExplore.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class SearchHintAdapter(
    private val items: List<String>,
    private val onClick: (String) -> Unit
) :
    RecyclerView.Adapter<SearchHintAdapter.ViewHolder>() {

    /**
     * It caches no views, so each bind looks up its children again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_search_filter_try_searching,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The items are non-null strings, so the let always runs. The click listener is replaced
        // on each bind, so a recycled row reports its current string.
        items[position]?.let { item ->
            holder.itemView.run {
                findViewById<TextView>(R.id.searchString).text = item
                findViewById<LinearLayoutCompat>(R.id.trySearchLayout)
                    .setSafeOnClickListener { onClick.invoke(item) }
            }
        }
    }

    override fun getItemCount() = items.size
}
