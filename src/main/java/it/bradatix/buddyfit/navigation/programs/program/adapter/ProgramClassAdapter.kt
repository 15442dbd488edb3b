/*
 * Shows a program's classes as a scrolling list of cards, one per entry in programClasses, using a
 * completed layout or an available layout for each row. getItemViewType returns the layout
 * resource itself, and onCreateViewHolder inflates that resource into a single holder type.
 * onBindViewHolder then fills the views according to the class kind (workout, mindfulness or ride)
 * and whether it is completed. No navigation happens here: each card and start button passes the
 * class's ids and attributes to one of the four constructor callbacks, and user is read only to
 * decide whether a workout shows its start button.
 */
package it.bradatix.buddyfit.navigation.programs.program.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.models.programs.ProgramClass
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.android.synthetic.main.item_class_completed.view.*
import kotlinx.android.synthetic.main.item_program_class_available.view.*

class ProgramClassAdapter(
    private var programClasses: List<ProgramClass?>,
    private val user: User?,
    private val onWorkoutClick: ((workoutId: String?, isReplay: Boolean) -> Unit),
    private val onGuideClick: ((guideId: String?) -> Unit),
    private val onRideClick: ((videoId: String?, distance: Int?, duration: Int?, rideType: String?) -> Unit),
    private val onWorkoutStartNowClick: ((workoutId: String?) -> Unit),
) : RecyclerView.Adapter<ProgramClassAdapter.ViewHolder>() {

    // Both layouts use the one WorkoutViewHolder subclass; binding reaches the row's views through
    // the synthetic properties on itemView, not through fields on the holder.
    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        class WorkoutViewHolder(itemView: View) : ViewHolder(itemView)
    }

    // viewType is already a layout resource id from getItemViewType, so it is inflated directly;
    // attachToRoot is false because RecyclerView adds the row to the parent itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflate the custom layout
        val itemView =
            LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return ViewHolder.WorkoutViewHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        val pc = programClasses[position]

        // A null entry gives isCompleted == null, which is not true, so empty slots get the
        // available layout.
        return if (pc?.isCompleted == true) R.layout.item_class_completed
        else R.layout.item_program_class_available
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Branches on the ProgramClass subtype, which smart-casts pc so each branch can read its
        // own attributes; a completed row of any kind fills the same classCompleted views.
        when (val pc = programClasses[position]) {
            is ProgramClass.WorkoutProgramClass -> {
                val bc = pc.buddyfitClass

                if (pc.isCompleted) {
                    holder.itemView.classCompletedImage.setCroppedImageWithUrl(bc?.attributes?.imageUrl)
                    holder.itemView.classCompletedName.text = bc?.attributes?.name
                    // Every completed branch hides the rating area, so completed cards never show
                    // it.
                    holder.itemView.rateLayout.visibility = View.GONE

                    holder.itemView.cardCompleted.setSafeOnClickListener {
                        // A missing isReplay flag is passed as false, so the callback always gets
                        // a non-null Boolean.
                        onWorkoutClick.invoke(
                            bc?._id, bc?.attributes?.isReplay ?: false
                        )
                    }

                } else {
                    holder.itemView.className.text = bc?.attributes?.name
                    bc?.setImageInView(holder.itemView.classImage)
                    bc?.addTagInContainer(holder.itemView.tagsContainer)
                    bc?.setClassLevelView(holder.itemView.badgeView)

                    holder.itemView.iconProgramClass.setImageResource(R.drawable.ic_class_fitness)
                    bc?.setDataDurationView(holder.itemView.dataDuration, true)

                    holder.itemView.startNowButton.text =
                        holder.itemView.resources.getString(R.string.program_start_class)

                    // The start-now button appears only when the class state for this user is
                    // REPLAY. Any other state, or a null class, hides it. Setting visibility both
                    // ways matters because a recycled row may still show the button from an
                    // earlier bind.
                    if (bc?.getState(user) == BuddyfitClass.Companion.State.REPLAY) {
                        holder.itemView.startNowButton.visibility = View.VISIBLE
                        holder.itemView.startNowButton.setSafeOnClickListener {
                            onWorkoutStartNowClick.invoke(bc?._id)
                        }
                    } else {
                        holder.itemView.startNowButton.visibility = View.GONE
                    }

                    // On available rows the whole card opens the workout, with the same arguments
                    // as the completed card.
                    holder.itemView.card.setSafeOnClickListener {
                        onWorkoutClick.invoke(
                            bc?._id, bc?.attributes?.isReplay ?: false
                        )
                    }
                }
            }

            is ProgramClass.MindfulnessProgramClass -> {
                val mc = pc

                if (pc.isCompleted) {
                    holder.itemView.classCompletedImage.setCroppedImageWithUrl(mc.attributes?.pictureUrl)
                    holder.itemView.classCompletedName.text = mc.attributes?.name
                    holder.itemView.rateLayout.visibility = View.GONE

                    holder.itemView.cardCompleted.setSafeOnClickListener {
                        onGuideClick.invoke(mc._id)
                    }

                } else {
                    holder.itemView.className.text = mc.attributes?.name
                    holder.itemView.classImage.setCroppedImageWithUrl(mc.attributes?.pictureUrl)
                    holder.itemView.badgeView.text = mc.attributes?.translatedCategory
                    // Clears any compound drawables on the badge, because a recycled row may have
                    // been bound earlier for another class kind.
                    holder.itemView.badgeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

                    holder.itemView.iconProgramClass.setImageResource(R.drawable.ic_class_mindfulness)
                    holder.itemView.dataDuration.text = mc.getDurationString()

                    holder.itemView.startNowButton.text =
                        holder.itemView.resources.getString(R.string.meditation_listen_now)
                    // Mindfulness rows always show the button, and the button, the card and the
                    // completed card all call onGuideClick with the same id.
                    holder.itemView.startNowButton.visibility = View.VISIBLE
                    holder.itemView.startNowButton.setSafeOnClickListener {
                        onGuideClick.invoke(mc._id)
                    }

                    holder.itemView.card.setSafeOnClickListener {
                        onGuideClick.invoke(mc._id)
                    }
                }
            }

            is ProgramClass.RideProgramClass -> {
                val rc = pc

                if (pc.isCompleted) {
                    // Picks the background from rideType: "walk" gives bg_walk and "bike" gives
                    // bg_bike. Any other value, including null (e.g. "run"), falls back to bg_run.
                    holder.itemView.classCompletedImage.setImageResource(
                        when (rc.attributes?.rideType) {
                            "walk" -> R.drawable.bg_walk
                            "bike" -> R.drawable.bg_bike
                            else -> R.drawable.bg_run
                        }
                    )
                    holder.itemView.classCompletedName.text = rc.attributes?.name
                    holder.itemView.rateLayout.visibility = View.GONE

                    holder.itemView.cardCompleted.setSafeOnClickListener {
                        // The id goes through Kotlin's nullable toString(), so a missing
                        // attributes or id reaches the callback as the text "null", not as a null.
                        // Distance and duration are passed as they are and may be null.
                        onRideClick.invoke(
                            rc.attributes?.id.toString(),
                            rc.attributes?.distance,
                            rc.attributes?.duration,
                            rc.attributes?.rideType
                        )
                    }

                } else {
                    holder.itemView.className.text = rc.attributes?.name
                    holder.itemView.classImage.setImageResource(
                        when (rc.attributes?.rideType) {
                            "walk" -> R.drawable.bg_walk
                            "bike" -> R.drawable.bg_bike
                            else -> R.drawable.bg_run
                        }
                    )
                    // Ride rows use a fixed tracks label instead of a per-class category.
                    holder.itemView.badgeView.text = holder.itemView.resources.getString(R.string.macrocategories_tracks)
                    holder.itemView.badgeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

                    holder.itemView.iconProgramClass.setImageResource(R.drawable.ic_tracks_mini)
                    holder.itemView.dataDuration.text = rc.getGoalString()

                    holder.itemView.startNowButton.text =
                        holder.itemView.resources.getString(R.string.program_start_class)
                    holder.itemView.startNowButton.visibility = View.VISIBLE
                    holder.itemView.startNowButton.setSafeOnClickListener {
                        onRideClick.invoke(
                            rc.attributes?.id.toString(),
                            rc.attributes?.distance,
                            rc.attributes?.duration,
                            rc.attributes?.rideType
                        )
                    }

                    holder.itemView.card.setSafeOnClickListener {
                        onRideClick.invoke(
                            rc.attributes?.id.toString(),
                            rc.attributes?.distance,
                            rc.attributes?.duration,
                            rc.attributes?.rideType
                        )
                    }
                }
            }

            // A null entry binds nothing, so the row keeps whatever its views already held,
            // whether from inflation or an earlier bind.
            null -> Unit
        }
    }

    override fun getItemCount(): Int {
        // Null entries are counted, so each one still takes a row.
        return programClasses.size
    }
}
