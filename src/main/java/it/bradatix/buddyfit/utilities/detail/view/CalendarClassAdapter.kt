/*
 * Feeds a list of classes, which may hold nulls, into a RecyclerView, one CalendarClassView per
 * row, and passes the row's click callback straight through to each card. The card is built in
 * code rather than inflated from a layout, so its layout params are set here.
 */
package it.bradatix.buddyfit.utilities.detail.view

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import it.bradatix.buddyfit.models.newModels.BuddyfitClass

class CalendarClassAdapter(
    private val dailyClasses: List<BuddyfitClass?>,
    private val onClickClass: (classId: String?, isOnDemand: Boolean) -> Unit
) : RecyclerView.Adapter<CalendarClassAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        return ViewHolder(CalendarClassView(context).apply {
            // Full width with height from content, so each card spans the list and grows with its
            // text and image.
            layoutParams =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bc = dailyClasses[position] ?: return

        (holder.itemView as? CalendarClassView)?.with(
            buddyfitClass = bc,
            onClickCard = onClickClass
        )
    }

    override fun getItemCount() = dailyClasses.size


}
