/*
 * One TrainersAdapter is created with the view, attached to the horizontal RecyclerView in init
 * and kept for the view's life; with() and setDataTrainers only swap its list and click callback.
 * Every update calls notifyDataSetChanged, so all rows are rebound from the new list. Until with()
 * is called the callback is null, so taps do nothing.
 */
package it.bradatix.buddyfit.utilities.carousel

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
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * Carousel of trainers: picture and name; a tap passes the trainer's id. A null or empty list
 * hides the view.
 */
class TrainersListView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    private val adapter = TrainersAdapter()

    init {
        LayoutInflater.from(context).inflate(R.layout.item_trainers_list, this, true)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = this@TrainersListView.adapter
        }
    }

    fun with(trainers: List<ExploreContent.Trainer>?, onClick: (trainerId: String) -> Unit) {
        adapter.onClick = onClick
        // A null list is treated as empty, so the view hides.
        setDataTrainers(trainers ?: listOf())
    }

    fun setDataTrainers(trainers: List<ExploreContent.Trainer>) {
        adapter.trainers = trainers
        // The list is replaced as a whole, so every row is redrawn.
        adapter.notifyDataSetChanged()
        visibility = if (trainers.isEmpty()) GONE else VISIBLE
    }

    class TrainersAdapter : RecyclerView.Adapter<TrainersAdapter.ViewHolder>() {
        var trainers: List<ExploreContent.Trainer> = listOf()
        var onClick: ((trainerId: String) -> Unit)? = null

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trainer_card, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val trainer = trainers[position]
            /**
             * A null or blank picture url clears the image, so a recycled row does not keep the
             * previous trainer's picture.
             */
            holder.itemView.findViewById<ImageView>(R.id.trainerImage).setCroppedImageWithUrl(trainer.pictureUrls?.list)
            holder.itemView.findViewById<TextView>(R.id.trainerName).text = trainer.fullName
            /**
             * The listener is set again on every bind so a recycled row passes its current
             * trainer; a trainer without id, or no callback yet, makes the tap do nothing.
             */
            holder.itemView.setSafeOnClickListener { trainer.id?.let { id -> onClick?.invoke(id) } }
        }

        override fun getItemCount() = trainers.size
    }
}
