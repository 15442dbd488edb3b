/*
 * Shows a horizontal strip of upcoming live workouts, or hides itself when there are none. The
 * view inflates its own layout once. Each call to with builds a fresh NextLivesAdapter over the
 * given list and attaches a horizontal LinearLayoutManager. The adapter binds each workout's image
 * and a start label that reads as now, a time for today, or a weekday, and passes taps to the
 * caller's callback with the workout id.
 */
package it.bradatix.buddyfit.home.forYou.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.toPx
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.home_item_for_you_next_live.view.*
import kotlinx.android.synthetic.main.home_item_for_you_next_lives.view.*

class NextLivesView(context: Context, attributeSet: AttributeSet? = null): FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_next_lives, this, true)
    }

    // A null or empty list sets the view to GONE so it takes no space; otherwise it is made
    // visible again, because an earlier call may have hidden it.
    fun with(workouts: List<ExploreContent.Workout?>?, onClick: (String?, Boolean) -> Unit) {
        if (workouts.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // A new adapter is created on every call, replacing whatever list was shown before.
        nextLivesRv.adapter = NextLivesAdapter(workouts, onClick)
        nextLivesRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    class NextLivesAdapter(private val workouts: List<ExploreContent.Workout?>, private val onClick: (String?, Boolean) -> Unit): RecyclerView.Adapter<NextLivesAdapter.ViewHolder>() {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.home_item_for_you_next_live, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val workout = workouts[position]
            holder.itemView.apply {
                nextLiveImage.setCroppedImageWithUrl(workout?.pictureUrls?._2x?.list)

                val startDate = DateUtil.dateTimeUTCStringToDate(workout?.startsAt)
                val dateNow = Date()
                // Once the start time has passed, the card gets an outline and the label now; the
                // other branch resets the strokes to zero because recycled item views may still
                // carry the outline.
                if (dateNow > startDate) {
                    nextLiveCard.strokeWidth = 3.toPx
                    nextLiveImageCard.strokeWidth = 3.toPx
                    liveStartText.text = resources.getText(R.string.now)
                } else {
                    nextLiveCard.strokeWidth = 0.toPx
                    nextLiveImageCard.strokeWidth = 0.toPx
                    if (DateUtil.isToday(startDate)) {
                        val hourMinute = DateUtil.getHourMinuteStringFromDate(startDate)
                        liveStartText.text = hourMinute
                    } else {
                        // The EE pattern gives the short weekday name in the device locale,
                        // uppercased, so a Monday start shows MON in an English locale.
                        liveStartText.text =
                            SimpleDateFormat("EE", Locale.getDefault()).format(startDate).uppercase(Locale.getDefault())
                    }
                }

                setSafeOnClickListener {
                    // The second callback argument is false for every item here.
                    onClick(workout?.id, false)
                }
            }
        }

        override fun getItemCount(): Int {
            return workouts.size
        }
    }
}
