/*
 * Shows a list of daily goals as a vertical RecyclerView, drawing each item with one of three row
 * layouts: story, pending goal or completed goal. The layout is inflated in init, and a caller
 * then passes the goals and four tap callbacks to with(), which reorders the goals and installs a
 * fresh adapter. The adapter uses a layout resource id as its view type. As a result,
 * onCreateViewHolder inflates exactly what getItemViewType picked, and the branches in
 * onBindViewHolder follow the same conditions in the same order. Each row forwards its taps to the
 * callbacks unchanged.
 */
package it.bradatix.buddyfit.home.forYou.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.mindfulness.MindfulnessTime
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.utilities.extensions.camelCase
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.view.TagView

/**
 * The layout is attached to this frame in init, so the RecyclerView that with() looks up exists as
 * soon as the view is constructed.
 */
class DailyGoalsView constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_daily_goals, this, true)
    }

    /**
     * Example of the ordering: items with order 2 (completed), 1 and 3 become 1, 2, 3 after the
     * first sort and 1, 3, 2 after the second. Null items sort first on order, and because their
     * completed check is false they stay among the pending goals. Each call builds a new adapter,
     * so the whole list is rebound and nothing compares it with the previous one.
     */
    fun with(
        dailyGoals: List<ForYouContent?>,
        onClick: (ForYouContent) -> Unit,
        onClickButton: (ForYouContent) -> Unit,
        onClickRate: (ForYouContent) -> Unit,
        onClickShare: (ForYouContent) -> Unit
    ) {
        // Stable sorts: goals not yet completed come first, each group kept by order
        val sortedList = dailyGoals.sortedBy { it?.order }.sortedBy { it?.completed == true }

        // The qualified context is used because inside apply the receiver is the RecyclerView. The
        // layout manager is vertical and not reversed.
        findViewById<RecyclerView>(R.id.dailyGoalsRv).apply {
            adapter = DailyGoalsAdapter(sortedList, onClick, onClickButton, onClickRate, onClickShare)
            layoutManager = LinearLayoutManager(this@DailyGoalsView.context, RecyclerView.VERTICAL, false)
        }
    }

    /**
     * Holds the list it was given and indexes it directly by adapter position. It never changes
     * the list, and every tap callback receives the non-null item bound to that row.
     */
    class DailyGoalsAdapter(
        private val dailyGoals: List<ForYouContent?>,
        private val onClick: (ForYouContent) -> Unit,
        private val onClickButton: (ForYouContent) -> Unit,
        private val onClickRate: (ForYouContent) -> Unit,
        private val onClickShare: (ForYouContent) -> Unit
    ) : RecyclerView.Adapter<DailyGoalsAdapter.ViewHolder>() {

        /**
         * The viewType is a layout id from getItemViewType. attachToRoot is false because the
         * RecyclerView adds the view to itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(viewType, parent, false)

            return ViewHolder(view)
        }

        // The view type is the layout resource to inflate
        override fun getItemViewType(position: Int): Int {
            // The story type is checked before completion, so a completed story still gets the
            // story layout. A null entry falls through to the goal layout, and onBindViewHolder
            // then binds nothing into it.
            val dailyGoal = dailyGoals[position]
            if (dailyGoal?.type == "story") {
                return R.layout.home_item_for_you_story
            } else if (dailyGoal?.completed == true) {
                return R.layout.item_class_completed
            }
            return R.layout.home_item_for_you_goal
        }

        /**
         * The when branches repeat the order used in getItemViewType: story first, then not
         * completed, then completed. This keeps each branch's findViewById calls matched to the
         * layout that was actually inflated for the row.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            dailyGoals[position]?.let { dailyGoal ->
                when {
                    dailyGoal.type == "story" -> {
                        dailyGoal.story?.let { story ->
                            with(holder.itemView) {
                                // The row is made visible again because a recycled story holder
                                // may have been hidden by the branch below when an earlier item
                                // had no story.
                                visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.storyImage).apply {
                                    setCroppedImageWithUrl(story.coverUrl)
                                }

                                // Cover-only stories show just the cropped image and keep the card
                                // tap. The overlay, title, tag and button are all hidden.
                                if (story.story?.options?.coverOnly == true) {
                                    findViewById<ImageView>(R.id.storyOverlay).visibility = View.GONE
                                    findViewById<TextView>(R.id.storyTitle).visibility = View.GONE
                                    findViewById<TagView>(R.id.storyTag).visibility = View.GONE
                                    findViewById<MaterialButton>(R.id.storyButton).visibility = View.GONE
                                } else {
                                    findViewById<ImageView>(R.id.storyOverlay).visibility = View.VISIBLE
                                    findViewById<MaterialButton>(R.id.storyButton).visibility = View.VISIBLE
                                    // Only the first tag is shown, in upper case. If tags is null,
                                    // the tag view's visibility is not touched here.
                                    dailyGoal.tags?.let {
                                        if (it.isNotEmpty()) {
                                            findViewById<TagView>(R.id.storyTag).apply {
                                                with(it.first()?.uppercase(), R.color.primaryRed)
                                            }
                                            findViewById<TagView>(R.id.storyTag).visibility = View.VISIBLE
                                        } else {
                                            findViewById<TagView>(R.id.storyTag).visibility = View.GONE
                                        }
                                    }

                                    if (dailyGoal.title.isNullOrEmpty()) {
                                        findViewById<TextView>(R.id.storyTitle).visibility = View.GONE
                                    } else {
                                        findViewById<TextView>(R.id.storyTitle).text = dailyGoal.title
                                        findViewById<TextView>(R.id.storyTitle).visibility = View.VISIBLE
                                    }

                                    // The button and the card lead to different callbacks: the
                                    // button calls onClickButton and the card calls onClick.
                                    findViewById<MaterialButton>(R.id.storyButton).setSafeOnClickListener { onClickButton(dailyGoal) }
                                }

                                findViewById<CardView>(R.id.storyCard).setSafeOnClickListener { onClick(dailyGoal) }
                            }
                        } ?: run {
                            // An item of story type with no story object still counts as a
                            // position, but its row is hidden.
                            holder.itemView.visibility = View.GONE
                        }
                    }
                    dailyGoal.completed != true -> {
                        with(holder.itemView) {
                            findViewById<ImageView>(R.id.goalImage).apply {
                                setCroppedImageWithUrl(dailyGoal.backgroundUrl?._3x?.hero)
                            }

                            findViewById<TextView>(R.id.goalTitle).text = dailyGoal.title
                            // Tag views are added in code, so the container is cleared first.
                            // Without this, a recycled holder would pile up tags from earlier
                            // items. At most two tags are added afterwards: the first item tag
                            // plus one duration tag.
                            findViewById<LinearLayout>(R.id.goalTagsContainer).removeAllViews()
                            dailyGoal.tags?.let {
                                it.firstOrNull()?.let { tag ->
                                    findViewById<LinearLayout>(R.id.goalTagsContainer).addView(
                                        TagView(context).apply {
                                            with(tag.camelCase(), R.color.primaryRed)
                                        }
                                    )
                                }
                            }

                            // Only workout items that have a workout object, mindfulness guides
                            // and rides set the button text here. For any other item the button
                            // keeps the text it already had.
                            if (dailyGoal.type == "workout") {
                                dailyGoal.workout?.let { workout ->
                                    findViewById<LinearLayout>(R.id.goalTagsContainer).addView(
                                        TagView(context).apply {
                                            // The workout duration is formatted into the class
                                            // minutes string as text.
                                            val duration = context.getString(R.string.class_minutes, workout.duration?.toString())
                                            with(duration)
                                        }
                                    )

                                    // Replay takes priority over booked. Any workout that is
                                    // neither uses the subscribed label.
                                    val buttonTitle = when {
                                        workout.isReplay == true -> {
                                            resources.getString(R.string.item_class_button_replay)
                                        }
                                        workout.isBooked == true -> {
                                            resources.getString(R.string.item_class_button_booked)
                                        }
                                        else -> {
                                            resources.getString(R.string.item_class_button_subscribed)
                                        }
                                    }

                                    findViewById<MaterialButton>(R.id.goalButton).text = buttonTitle
                                }
                            } else if (dailyGoal.type == "mindfulness_audioguide") {
                                dailyGoal.guide?.let { guide ->
                                    findViewById<LinearLayout>(R.id.goalTagsContainer).addView(
                                        TagView(context).apply {
                                            // The duration label is built from the guide's minimum
                                            // and maximum durations.
                                            with(MindfulnessTime.getDurationString(guide.durations?.min, guide.durations?.max))
                                        }
                                    )
                                }

                                // Mindfulness guides always get the listen-now label, even when
                                // the guide object is null and no duration tag was added.
                                findViewById<MaterialButton>(R.id.goalButton).text = resources.getString(R.string.meditation_listen_now)
                            } else if (dailyGoal.type == "ride") {
                                findViewById<MaterialButton>(R.id.goalButton).text = resources.getString(R.string.running_home_button)
                            }

                            findViewById<CardView>(R.id.goalCard).setSafeOnClickListener { onClick(dailyGoal) }
                            findViewById<MaterialButton>(R.id.goalButton).setSafeOnClickListener { onClickButton(dailyGoal) }
                        }
                    }
                    else -> {
                        with(holder.itemView) {
                            findViewById<ImageView>(R.id.classCompletedImage).apply {
                                // Completed rows use the planner image, while pending rows use the
                                // 3x hero image.
                                setCroppedImageWithUrl(dailyGoal.backgroundUrl?.planner)
                            }
                            findViewById<TextView>(R.id.classCompletedName).text = dailyGoal.title

                            // Only workouts and mindfulness guides show the rating area. Any other
                            // completed type hides it.
                            if (dailyGoal.type == "workout" || dailyGoal.type == "mindfulness_audioguide") {
                                findViewById<RelativeLayout>(R.id.rateLayout).visibility = View.VISIBLE

                                val stars = when {
                                    dailyGoal.type == "workout" -> dailyGoal.workout?.stars
                                    dailyGoal.type == "mindfulness_audioguide" -> dailyGoal.guide?.stars
                                    else -> null
                                }

                                // With no stars yet, the row shows the evaluate card, which calls
                                // onClickRate. Once stars exist, the row shows the score instead,
                                // for example 4 stars becomes "4/5".
                                if (stars == null) {
                                    findViewById<MaterialCardView>(R.id.evaluateClassCard).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.rateClass).visibility = View.GONE
                                    findViewById<MaterialCardView>(R.id.evaluateClassCard).setSafeOnClickListener { onClickRate(dailyGoal) }
                                } else {
                                    findViewById<MaterialCardView>(R.id.evaluateClassCard).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.rateClass).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.rateStars).text = "$stars/5"
                                }
                            } else {
                                findViewById<RelativeLayout>(R.id.rateLayout).visibility = View.GONE
                            }

                            // The completed card opens the item through onClick, while the share
                            // button calls onClickShare.
                            findViewById<MaterialCardView>(R.id.cardCompleted).setSafeOnClickListener { onClick(dailyGoal) }
                            findViewById<MaterialButton>(R.id.shareButton).setSafeOnClickListener { onClickShare(dailyGoal) }
                        }
                    }
                }
            }
        }

        /**
         * The count includes null entries and hidden story rows, because both still occupy
         * positions in the list.
         */
        override fun getItemCount(): Int {
            return dailyGoals.size
        }

        /**
         * The holder keeps no view references, so each bind looks up its views again with
         * findViewById on itemView.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
