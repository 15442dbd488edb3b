package it.bradatix.buddyfit.navigation.base

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter over items of type T: setData replaces the list (null empties it) and each row
 * is bound through onBindData with its item.
 */
abstract class NewAdapter<T, VH : RecyclerView.ViewHolder>(protected val context: Context) : RecyclerView.Adapter<VH>() {

    private var items: List<T?> = listOf()

    fun setData(items: List<T?>?) {
        this.items = items ?: listOf()
        notifyDataSetChanged()
    }

    abstract fun onBindData(holder: VH, item: T?, position: Int)

    override fun onBindViewHolder(holder: VH, position: Int) {
        onBindData(holder, items.getOrNull(position), position)
    }

    override fun getItemCount(): Int = items.size
}
