/*
 * Shows a reminder list of booked workouts in a RecyclerView, with one title row at adapter
 * position 0 followed by one card per workout. getItemCount adds one for the title,
 * getItemViewType gives the title type only to position 0, and onBindViewHolder shifts later
 * positions back by one to index the workout list. Tapping a card passes the workout's id and
 * replay flag to the callback.
 */
package it.bradatix.buddyfit.navigation.reminder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class ReminderWorkoutsAdapter(
    private val bookedWorkouts: List<BuddyfitClass>,
    private val onClickItem: (itemId: String, isReplay: Boolean) -> Unit
) : RecyclerView.Adapter<ReminderWorkoutsAdapter.ViewHolder>() {

    /**
     * View type values returned by getItemViewType and compared in onCreateViewHolder to choose
     * the title or workout layout.
     */
    private var titleType = 0
    private val itemType = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == titleType) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_reminder_workout_title, parent, false)
            ViewHolder.TitleViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_reminder_workout, parent, false)
            ViewHolder.ItemViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) titleType else itemType
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is ViewHolder.ItemViewHolder) {
            // Position 0 is the title row, so workouts are shifted by one
            val bc = bookedWorkouts[position - 1] ?: return
            bc.setImageInView(holder.itemView.findViewById<ShapeableImageView>(R.id.workoutImage))
            bc.setBookedString(holder.itemView.findViewById<AppCompatTextView>(R.id.reminderDateTime))
            holder.itemView.findViewById<AppCompatTextView>(R.id.workoutTitle).text = bc.attributes?.name
            holder.itemView.findViewById<AppCompatTextView>(R.id.workoutTrainer).text = bc.attributes?.trainerName
            val cardView = holder.itemView.findViewById<CardView>(R.id.card)

            cardView.setSafeOnClickListener {
                // A workout with a null id ignores the tap, so the callback only ever receives a
                // non-null id.
                onClickItem(bc._id ?: return@setSafeOnClickListener, bc.isReplay)
            }
        } else {
            // The header wording follows the list size: 0 gives the empty-list text, 1 the
            // single-class text, and any larger size, say 3, formats the plural text with "3".
            holder.itemView.findViewById<AppCompatTextView>(R.id.title).text = when(bookedWorkouts.size) {
                0 -> holder.itemView.resources.getString(it.bradatix.buddyfit.R.string.reminder_list_no)
                1 -> holder.itemView.resources.getString(it.bradatix.buddyfit.R.string.reminder_single_list_class)
                else -> holder.itemView.resources.getString(
                    it.bradatix.buddyfit.R.string.reminder_list_classes,
                    bookedWorkouts.size.toString()
                )
            }
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the title, so an empty list still yields a count of 1 and shows the
        // empty-list header.
        return bookedWorkouts.size + 1
    }

    /**
     * Both subclasses only tag the row kind for the is check in onBindViewHolder; views are found
     * by id on every bind.
     */
    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class TitleViewHolder(view: View) : ViewHolder(view) {

        }
        class ItemViewHolder(view: View) : ViewHolder(view) {

        }
    }
}
