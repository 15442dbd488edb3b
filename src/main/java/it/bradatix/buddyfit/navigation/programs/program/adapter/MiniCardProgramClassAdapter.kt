/*
 * Shows program classes as small cards in a RecyclerView, each with a title, an image and a
 * duration or goal line. Every card is inflated from one layout into the single holder type.
 * onBindViewHolder fills it according to the item's ProgramClass subtype. Taps on a card go to one
 * of three callbacks supplied by the caller, so the adapter itself does no navigation.
 */
package it.bradatix.buddyfit.navigation.programs.program.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.programs.ProgramClass
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class MiniCardProgramClassAdapter(
    private var programClasses: List<ProgramClass>,
    private val onWorkoutClick: (String?, Boolean) -> Unit,
    private val onGuideClick: (String?) -> Unit,
    private val onRideClick: (String, Int?, Int?, String?) -> Unit,
) : RecyclerView.Adapter<MiniCardProgramClassAdapter.ViewHolder>() {

    /**
     * Sealed holder with one subclass; all three item kinds share it, because they use the same
     * layout and differ only in how they are bound.
     */
    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        class WorkoutViewHolder(itemView: View) : ViewHolder(itemView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mini_card_program_class, parent, false)
        // viewType is not read: every position gets the same layout, and the differences between
        // item kinds are handled at bind time.
        return ViewHolder.WorkoutViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position indexes straight into programClasses, which is also what getItemCount reports.
        val programClass = programClasses[position]
        when (programClass) {
            is ProgramClass.WorkoutProgramClass -> {
                val buddyfitClass = programClass.buddyfitClass
                holder.itemView.apply {
                    findViewById<TextView>(R.id.title).text = buddyfitClass?.attributes?.name
                    buddyfitClass?.setImageInView(findViewById(R.id.image))
                    findViewById<TextView>(R.id.duration).text = buddyfitClass?.attributes?.durationString(holder.itemView.context)

                    // The click lambda captures this item's class, so the listener is set on each
                    // bind rather than once in onCreateViewHolder.
                    findViewById<CardView>(R.id.card).setSafeOnClickListener {
                        // Replay is true only when isReplay is exactly true, so a null class, null
                        // attributes or a null flag all count as false.
                        onWorkoutClick(buddyfitClass?._id, buddyfitClass?.attributes?.isReplay == true)
                    }
                }
            }

            is ProgramClass.MindfulnessProgramClass -> {
                val mindfulnessProgramClass = programClass
                holder.itemView.apply {
                    findViewById<TextView>(R.id.title).text = mindfulnessProgramClass.attributes?.name
                    findViewById<ImageView>(R.id.image).setCroppedImageWithUrl(mindfulnessProgramClass.attributes?.pictureUrl)
                    findViewById<TextView>(R.id.duration).text = mindfulnessProgramClass.durationString
                    findViewById<CardView>(R.id.card).setSafeOnClickListener {
                        onGuideClick(mindfulnessProgramClass._id)
                    }
                }
            }

            is ProgramClass.RideProgramClass -> {
                val rideProgramClass = programClass
                holder.itemView.apply {
                    findViewById<TextView>(R.id.title).text = rideProgramClass.attributes?.name
                    // For example, "bike" gives bg_bike, while a null rideType or any unlisted
                    // value such as "run" falls back to bg_run.
                    val imageResource = when (rideProgramClass.attributes?.rideType) {
                        "walk" -> R.drawable.bg_walk
                        "bike" -> R.drawable.bg_bike
                        else -> R.drawable.bg_run
                    }
                    findViewById<ImageView>(R.id.image).setImageResource(imageResource)
                    findViewById<TextView>(R.id.duration).text = rideProgramClass.goalString
                    findViewById<CardView>(R.id.card).setSafeOnClickListener {
                        // The id is converted with toString because onRideClick takes a non-null
                        // String; distance, duration and rideType are passed as nullable values.
                        onRideClick(rideProgramClass.attributes?.id.toString(), rideProgramClass.attributes?.distance, rideProgramClass.attributes?.duration, rideProgramClass.attributes?.rideType)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = programClasses.size
}
