/*
 * Binds LevelRow items into a RecyclerView whose rows each hold five level item views. Each bind
 * first resizes all five views, to 33 or 53 passed through toPx depending on isSmall, and then
 * fills them by index from the row's items list. Setting isSmall rebinds every row, so the size
 * applies to the whole list.
 */
package it.bradatix.buddyfit.home.profile.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.LevelRow
import it.bradatix.buddyfit.navigation.base.NewAdapter
import it.bradatix.buddyfit.utilities.extensions.toPx
import kotlinx.android.synthetic.main.item_level_row.view.*

class UserLevelRowAdapter (context: Context) : NewAdapter<LevelRow, UserLevelRowAdapter.ViewHolder>(context) {

    // Every assignment rebinds the whole list, even if the value does not change. The value is
    // stored first because onBindData reads it during that rebind.
    var isSmall = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_level_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindData(holder: ViewHolder, item: LevelRow?, position: Int) {

        // Sizes are reset on every bind because a recycled holder may still have the size from an
        // earlier isSmall value.
        holder.itemView.levelItemView1?.apply {
            layoutParams?.apply {
                width = if (isSmall) 33.toPx else 53.toPx
                height = if (isSmall) 33.toPx else 53.toPx
            }
        }
        // Changing layoutParams in place does not start a layout pass, so requestLayout is needed
        // before the new size shows.
        holder.itemView.levelItemView1?.requestLayout()
        holder.itemView.levelItemView2?.apply {
            layoutParams?.apply {
                width = if (isSmall) 33.toPx else 53.toPx
                height = if (isSmall) 33.toPx else 53.toPx
            }
        }
        holder.itemView.levelItemView2?.requestLayout()
        holder.itemView.levelItemView3?.apply {
            layoutParams?.apply {
                width = if (isSmall) 33.toPx else 53.toPx
                height = if (isSmall) 33.toPx else 53.toPx
            }
        }
        holder.itemView.levelItemView3?.requestLayout()

        holder.itemView.levelItemView4?.apply {
            layoutParams?.apply {
                width = if (isSmall) 33.toPx else 53.toPx
                height = if (isSmall) 33.toPx else 53.toPx
            }
        }
        holder.itemView.levelItemView4?.requestLayout()

        holder.itemView.levelItemView5?.apply {
            layoutParams?.apply {
                width = if (isSmall) 33.toPx else 53.toPx
                height = if (isSmall) 33.toPx else 53.toPx
            }
        }
        holder.itemView.levelItemView5?.requestLayout()

        // Index 0 to 4 maps to views 1 to 5. For a three-item row, getOrNull passes null to views
        // 4 and 5, and items past the fifth are never shown.
        holder.itemView.levelItemView1?.with(item?.items?.getOrNull(0))

        holder.itemView.levelItemView2?.with(item?.items?.getOrNull(1))

        holder.itemView.levelItemView3?.with(item?.items?.getOrNull(2))

        holder.itemView.levelItemView4?.with(item?.items?.getOrNull(3))

        holder.itemView.levelItemView5?.with(item?.items?.getOrNull(4))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
