/*
 * with() is the only entry point: for a null or empty list it hides the section and returns before
 * touching the title or the list, so any earlier rows stay in place, only hidden. Otherwise it
 * shows the section and builds a new TrainersAdapter on every call, over the list as given, nulls
 * included. The adapter keeps its list and callback fixed, so new data needs a new with() call.
 */
package it.bradatix.buddyfit.utilities.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newModels.BuddyfitTrainer
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * A detail page's trainers under a title; a tap passes the trainer's id. A null or empty list
 * hides the section.
 */
class TrainerListView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_detail_trainer_list, this, true)
    }

    fun with(title: String?, trainers: List<BuddyfitTrainer?>?, onClickTrainer: (trainerId: String?) -> Unit) {
        if (trainers.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        findViewById<TextView>(R.id.trainersTitle).text = title
        findViewById<RecyclerView>(R.id.trainersRv).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // A new LinearLayoutManager and adapter on each call, so the list starts again from
            // its first trainer.
            adapter = TrainersAdapter(trainers, onClickTrainer)
        }
    }

    class TrainersAdapter(
        private val trainers: List<BuddyfitTrainer?>,
        private val onClickTrainer: (trainerId: String?) -> Unit
    ) : RecyclerView.Adapter<TrainersAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trainer_card, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A null entry's row is hidden, so a recycled view shows no earlier trainer and takes
            // no taps.
            val trainer = trainers[position]
            holder.itemView.visibility = if (trainer == null) View.GONE else View.VISIBLE
            if (trainer == null) return
            val attr = trainer.attributes
            holder.itemView.findViewById<ImageView>(R.id.trainerImage).setCroppedImageWithUrl(attr?.profilePicture)
            /**
             * displayName wins when present; otherwise the non-null parts of first and last name
             * are joined by a space: first "A" with last null gives "A", and both null give an
             * empty name.
             */
            holder.itemView.findViewById<TextView>(R.id.trainerName).text =
                attr?.displayName ?: listOfNotNull(attr?.firstName, attr?.lastName).joinToString(" ")
            /**
             * The id may be null; the callback gets it as it is.
             */
            holder.itemView.setSafeOnClickListener { onClickTrainer(trainer._id) }
        }

        /**
         * Null entries count too; their rows are only hidden.
         */
        override fun getItemCount() = trainers.size
    }
}
