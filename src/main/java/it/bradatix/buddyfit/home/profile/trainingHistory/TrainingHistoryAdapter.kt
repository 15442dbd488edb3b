/*
 * Flattens a list of monthly workout history responses into one list of rows for a RecyclerView.
 * Each month gets a summary header, and each day gets a date row followed by that day's classes
 * and rides, merged newest first. Assigning historyMonthResponse rebuilds the items list, and
 * items then drives getItemCount, getItemViewType and onBindViewHolder. Each item carries one of
 * the type ints, which chooses both the holder created and the binding branch. deleteRun edits
 * items only, so the next assignment of historyMonthResponse brings removed rides back.
 */
package it.bradatix.buddyfit.home.profile.trainingHistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.HistoryClass
import it.bradatix.buddyfit.models.WorkoutCategory
import it.bradatix.buddyfit.models.responses.WorkoutHistoryResponse
import it.bradatix.buddyfit.models.running.RideHistory
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.extensions.getCurrentLocale

import java.text.SimpleDateFormat

import kotlin.math.roundToInt

class TrainingHistoryAdapter : RecyclerView.Adapter<TrainingHistoryAdapter.ViewHolder>() {

    /**
     * Copied onto each WorkoutHistoryView when it is bound, so a new value reaches only rows bound
     * or rebound after the change.
     */
    var onClickRate: ((HistoryClass, Boolean) -> Unit)? = null
    /**
     * Read only when a ride card's callback runs, not at bind time, so a later assignment also
     * applies to rows already on screen.
     */
    var onClickRideCard: ((RideHistory?) -> Unit)? = null
    /**
     * View type ids stored in every item and matched in onCreateViewHolder and onBindViewHolder,
     * so the four values must stay distinct.
     */
    private val headerType = 0
    private val dataType = 1
    private val workoutItemType = 2
    private val runItemType = 3

    var historyMonthResponse: List<WorkoutHistoryResponse> = listOf()
        set(value) {
            // The rows are rebuilt before notifying, so the RecyclerView reads the new count.
            // Assigning an equal list still rebuilds everything.
            field = value
            refreshItems()
            notifyDataSetChanged()
        }

    /**
     * Positions in this list are the adapter positions used by binding and deleteRun.
     */
    private val items: MutableList<HistoryRecyclerViewItem> = mutableListOf()

    /**
     * Clears and refills items from historyMonthResponse. The header's date is the first day's
     * date, or null when the month has no days.
     */
    private fun refreshItems() {
        items.clear()
        historyMonthResponse.forEach {
            items.add(
                HistoryRecyclerViewItem.HeaderItem(
                    headerType,
                    it?.completedWorkouts,
                    it?.trainingMinutes,
                    it?.workoutsCategories,
                    it?.workoutsHistory?.getOrNull(0)?.date
                )
            )
            it?.workoutsHistory?.forEach { day ->
                items.add(HistoryRecyclerViewItem.DataItem(dataType, day.date))

                // Sorted descending by eventDatetime, which places null times last. A null classes
                // or rides list contributes no rows.
                var workoutsList: MutableList<HistoryClass>? = day.classes?.sortedByDescending { workout -> workout.eventDatetime }?.toMutableList()
                var runsList: MutableList<RideHistory>? = day.rides?.sortedByDescending { workout -> workout.eventDatetime }?.toMutableList()
                // Merge classes and rides, most recent first
                while (workoutsList.isNullOrEmpty().not() && runsList.isNullOrEmpty().not()) {
                    // Because nulls sort last, a null head means the rest of that list has no
                    // times. The loop then stops and the leftovers are appended below.
                    if (workoutsList?.getOrNull(0)?.eventDatetime == null || runsList?.getOrNull(0)?.eventDatetime == null) {
                        break
                    }

                    // Ties go to the class. Example: classes at 18:00 and 09:00 with a ride at
                    // 12:00 give the order 18:00 class, 12:00 ride, 09:00 class.
                    if (workoutsList?.getOrNull(0)?.eventDatetime!! >= runsList?.getOrNull(0)?.eventDatetime!!) {
                        items.add(HistoryRecyclerViewItem.WorkoutItem(workoutItemType, workoutsList?.getOrNull(0)))
                        workoutsList?.removeFirst()
                    } else {
                        items.add(HistoryRecyclerViewItem.RideItem(runItemType, runsList?.getOrNull(0)))
                        runsList?.removeFirst()
                    }
                }
                // Appends the leftovers: the remaining classes first, then the remaining rides.
                // Normally at most one of the two lists still has entries here.
                workoutsList?.forEach { workout ->
                    items.add(HistoryRecyclerViewItem.WorkoutItem(workoutItemType, workout))
                }
                runsList?.forEach { run ->
                    items.add(HistoryRecyclerViewItem.RideItem(runItemType, run))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Header and date rows are inflated from layouts. Class and ride rows are built in code,
        // so they get explicit match-parent width params.
        if (viewType == headerType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history_header, parent, false)
            return ViewHolder.HeaderViewHolder(view)
        }
        if (viewType == dataType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history_data, parent, false)
            return ViewHolder.DataViewHolder(view)
        }
        if (viewType == workoutItemType) {
            val view = WorkoutHistoryView(parent.context)
            view.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return ViewHolder.ItemViewHolder(view)
        }
        if (viewType == runItemType) {
            val view = RideHistoryView(parent.context)
            view.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return ViewHolder.RideViewHolder(view)
        }
        // An unknown type gets a plain empty View. The else branch in onBindViewHolder binds
        // nothing to it.
        return ViewHolder.ItemViewHolder(View(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        when (item.type) {
            headerType -> {
                val v = holder.itemView

                // The safe cast means an item whose type int does not match its class is silently
                // left unbound.
                item.let { (it as? HistoryRecyclerViewItem.HeaderItem) }?.let { headerItem ->

                    v.findViewById<AppCompatTextView>(R.id.topCardTitle)?.text = headerItem.dateString(v.context)
                    v.findViewById<AppCompatTextView>(R.id.topCardSubtitle)?.text = v.context.getString(R.string.history_classes_completed, headerItem.completedWorkouts?.toString())

                    // All nine category fields are blanked first because holders are recycled.
                    // Without this, a month with fewer than three categories would show the
                    // previous header's leftovers.
                    listOf(
                        R.id.firstCategoryIcon, R.id.firstCategoryTitle, R.id.firstCategoryPercent,
                        R.id.secondCategoryIcon, R.id.secondCategoryTitle, R.id.secondCategoryPercent,
                        R.id.thirdCategoryIcon, R.id.thirdCategoryTitle, R.id.thirdCategoryPercent
                    ).forEach { id -> v.findViewById<AppCompatTextView>(id)?.text = "" }

                    headerItem.workoutsCategories?.getOrNull(0)?.let { workoutCategory ->
                        v.findViewById<AppCompatTextView>(R.id.firstCategoryIcon)?.text = workoutCategory.icon
                        v.findViewById<AppCompatTextView>(R.id.firstCategoryTitle)?.text = workoutCategory.category
                        // percentage is a fraction. For example, 0.456 becomes 45.6, which rounds
                        // to 46 and shows "46%". A null percentage shows "0%".
                        val percentage = "${((workoutCategory.percentage
                            ?: 0.0) * 100).roundToInt()}%"
                        v.findViewById<AppCompatTextView>(R.id.firstCategoryPercent)?.text = percentage
                    }

                    headerItem.workoutsCategories?.getOrNull(1)?.let { workoutCategory ->
                        v.findViewById<AppCompatTextView>(R.id.secondCategoryIcon)?.text = workoutCategory.icon
                        v.findViewById<AppCompatTextView>(R.id.secondCategoryTitle)?.text = workoutCategory.category
                        val percentage = "${((workoutCategory.percentage
                            ?: 0.0) * 100).roundToInt()}%"
                        v.findViewById<AppCompatTextView>(R.id.secondCategoryPercent)?.text = percentage
                    }

                    headerItem.workoutsCategories?.getOrNull(2)?.let { workoutCategory ->
                        v.findViewById<AppCompatTextView>(R.id.thirdCategoryIcon)?.text = workoutCategory.icon
                        v.findViewById<AppCompatTextView>(R.id.thirdCategoryTitle).text = workoutCategory.category
                        val percentage = "${((workoutCategory.percentage
                            ?: 0.0) * 100).roundToInt()}%"
                        v.findViewById<AppCompatTextView>(R.id.thirdCategoryPercent)?.text = percentage
                    }

                    holder.itemView.findViewById<AppCompatTextView>(R.id.topMinutes)?.text =
                        v.context.getString(R.string.history_classes_minutes, headerItem.trainingMinutes?.toString())
                }
            }
            dataType -> {
                val v = holder.itemView
                item.let { (it as? HistoryRecyclerViewItem.DataItem) }?.let { dataItem ->
                    v.findViewById<AppCompatTextView>(R.id.dayTitle).text = dataItem.dateString(v.context)
                }
            }
            workoutItemType -> {
                val v = holder.itemView
                item.let { (it as? HistoryRecyclerViewItem.WorkoutItem) }?.let { workoutItem ->
                    if (v is WorkoutHistoryView) {
                        v.with(workoutItem.historyClass)
                        v.onClickRate = onClickRate
                    }
                }
            }
            runItemType -> {
                val v = holder.itemView
                item.let { (it as? HistoryRecyclerViewItem.RideItem) }?.let { rideItem ->
                    if (v is RideHistoryView) {
                        // The trailing lambda passes this row's ride to onClickRideCard whenever
                        // RideHistoryView calls it.
                        v.with(rideItem.rideHistory) {
                            onClickRideCard?.invoke(rideItem.rideHistory)
                        }
                    }
                }
            }
            else -> {}
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Removes the row at position only if it is a ride, and returns that ride. Otherwise it
     * changes nothing and returns null. The position must be in range. The day's date row and the
     * month header, with its counts, stay as they were.
     */
    fun deleteRun(position: Int): RideHistory? {
        val ride = items[position]
        return if (ride is HistoryRecyclerViewItem.RideItem) {
            items.removeAt(position)
            notifyItemRemoved(position)
            ride.rideHistory
        } else {
            null
        }
    }

    /**
     * The holders carry no fields. Binding always goes through itemView, and the subclasses only
     * label what onCreateViewHolder built.
     */
    sealed class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        class HeaderViewHolder(itemView: View): ViewHolder(itemView)
        class DataViewHolder(itemView: View): ViewHolder(itemView)
        class ItemViewHolder(itemView: View): ViewHolder(itemView)
        class RideViewHolder(itemView: View): ViewHolder(itemView)
    }

    /**
     * type is supplied by the caller rather than fixed per subclass, so refreshItems must pair
     * each subclass with the matching type constant.
     */
    sealed class HistoryRecyclerViewItem(val type: Int) {
        class HeaderItem(type: Int,
                         val completedWorkouts: Int? = null,
                         val trainingMinutes: Int? = null,
                         val workoutsCategories: List<WorkoutCategory>? = null,
                         val date: String? = null): HistoryRecyclerViewItem(type) {
            /**
             * Formats the month name and four-digit year in the current locale, upper-casing the
             * first letter for locales that give lowercase month names. It returns an empty string
             * when DateUtil yields no date.
             */
            fun dateString(context: Context) : String {
                val dateFormat = SimpleDateFormat("MMMM yyyy", context.getCurrentLocale())
                val date = DateUtil.dateStringToDate(date)
                date?.let {
                    return dateFormat.format(it).capitalize(context.getCurrentLocale())
                } ?: return ""
            }
        }
        class DataItem(type: Int, val data: String? = null): HistoryRecyclerViewItem(type) {
            /**
             * Parses the day with the UTC parser, unlike the header. Today and yesterday get
             * localized labels, and any other day shows the weekday name and day number, with each
             * word capitalized. Unparseable input gives an empty string.
             */
            fun dateString(context: Context) : String {
                val date = DateUtil.dateUTCStringToDate(data) ?: return ""
                if (DateUtil.isToday(date)) {
                    return context.getString(R.string.oggi)
                }
                if (DateUtil.isYesterday(date)) {
                    return context.getString(R.string.yesterday)
                }
                val dateFormat = SimpleDateFormat("EEEE d", context.getCurrentLocale())
                return dateFormat.format(date).capitalizeWords()
            }


        }
        /**
         * The class and the ride may be null. Binding passes them to the row views unchanged.
         */
        class WorkoutItem(type: Int, val historyClass: HistoryClass? = null ): HistoryRecyclerViewItem(type)
        class RideItem(type: Int, val rideHistory: RideHistory? = null): HistoryRecyclerViewItem(type)
    }
}
