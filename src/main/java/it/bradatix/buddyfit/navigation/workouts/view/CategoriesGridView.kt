package it.bradatix.buddyfit.navigation.workouts.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.toPx

/**
 * The categories of workouts in two columns; a tap passes the category key.
 */
class CategoriesGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    init {
        layoutManager = GridLayoutManager(context, 2)
        isNestedScrollingEnabled = false
    }

    fun with(categories: List<ExploreContent.Category>?, onClick: (id: String) -> Unit) {
        val items = categories.orEmpty()
        adapter = object : Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                object : ViewHolder(TextView(parent.context).apply {
                    layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, 64.toPx).apply { setMargins(4.toPx, 4.toPx, 4.toPx, 4.toPx) }
                    gravity = Gravity.CENTER
                    setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
                    setBackgroundColor(ContextCompat.getColor(context, R.color.gray2a))
                }) {}

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val category = items[position]
                (holder.itemView as TextView).text = category.label?.capitalizeWords()
                holder.itemView.setSafeOnClickListener { category._key?.let(onClick) }
            }

            override fun getItemCount() = items.size
        }
    }
}
