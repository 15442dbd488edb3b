/*
 * Binds LevelMonth items into a RecyclerView, showing each month's title as text and its type in a
 * level item view.
 */
package it.bradatix.buddyfit.home.profile.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.LevelMonth
import it.bradatix.buddyfit.navigation.base.NewAdapter
import kotlinx.android.synthetic.main.item_month_level.view.*

class UserMonthLevelsAdapter (context: Context) : NewAdapter<LevelMonth, UserMonthLevelsAdapter.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_month_level, parent, false)
        return ViewHolder(view)
    }

    // For a null item, both views receive null. levelItemView is called without a safe call, so
    // the layout must contain it.
    override fun onBindData(holder: ViewHolder, item: LevelMonth?, position: Int) {
        holder.itemView.textView?.text = item?.title
        holder.itemView.levelItemView.with(item?.type)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
