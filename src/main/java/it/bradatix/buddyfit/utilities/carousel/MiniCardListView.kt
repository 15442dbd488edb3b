/*
 * Builds a titled horizontal strip of mini cards from either a workout list or a guide list. The
 * view inflates its layout into itself on construction. The chained setters only record settings
 * in fields, and nothing appears until build() reads them, fills the title and subtitle, installs
 * a layout manager and creates a MiniCardAdapter. setDataWorkouts and setDataGuides push new lists
 * into that adapter, so they must follow build() to reach the list. The whole view hides itself
 * when it has no list or an empty one.
 */
package it.bradatix.buddyfit.utilities.carousel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.utilities.extensions.setTextHtml

class MiniCardListView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    private var title: String? = null
    private var subtitle: String? = null
    /**
     * When both workouts and guides are set, build() uses workouts and ignores guides.
     */
    private var workouts: List<ExploreContent.Workout>? = null
    private var guides: List<ExploreContent.Guide>? = null
    private var workoutType = ExploreContent.Workout.Type.Workouts
    private var showAllCard = false
    private var showCompleteMask = true
    private var showLiveStart = false
    private var onClickWorkout: ((id: String, hasBundle: Boolean) -> Unit)? = null
    private var onClickGuide: ((id: String?) -> Unit)? = null
    /**
     * Null means build() falls back to a horizontal LinearLayoutManager.
     */
    private var layoutManager: RecyclerView.LayoutManager? = null


    init {
        // Attaching to this view makes the layout's title, subtitle and list children of this
        // FrameLayout, which is what lets build() find them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.item_mini_card_list, this as ViewGroup, true)
    }

    /**
     * Every setter returns this so calls can be chained before build(); none of them touches the
     * views.
     */
    fun title(title: String): MiniCardListView {
        this.title = title
        return this
    }

    fun subtitle(subtitle: String): MiniCardListView {
        this.subtitle = subtitle
        return this
    }

    fun showAllCard(showAllCard: Boolean): MiniCardListView {
        this.showAllCard = showAllCard
        return this
    }

    fun showCompleteMask(showCompleteMask: Boolean): MiniCardListView {
        this.showCompleteMask = showCompleteMask
        return this
    }

    fun showLiveStart(showLiveStart: Boolean): MiniCardListView {
        this.showLiveStart = showLiveStart
        return this
    }

    fun workouts(workouts: List<ExploreContent.Workout>?): MiniCardListView {
        this.workouts = workouts
        return this
    }

    fun guides(guides: List<ExploreContent.Guide>?): MiniCardListView {
        this.guides = guides
        return this
    }

    fun workoutType(workoutType: ExploreContent.Workout.Type): MiniCardListView {
        this.workoutType = workoutType
        return this
    }

    fun onClickWorkout(onClickWorkout: (id: String, hasBundle: Boolean) -> Unit): MiniCardListView {
        this.onClickWorkout = onClickWorkout
        return this
    }

    fun onClickGuide(onClickGuide: (id: String?) -> Unit): MiniCardListView {
        this.onClickGuide = onClickGuide
        return this
    }

    fun layoutManager(layoutManager: RecyclerView.LayoutManager): MiniCardListView {
        this.layoutManager = layoutManager
        return this
    }

    fun build() {
        // With neither list there is nothing to show, so the whole view is hidden and the title,
        // subtitle and adapter are left as they were.
        if (workouts == null && guides == null) {
            visibility = GONE
            return
        }
        title.let {
            if (it != null) {
                findViewById<TextView>(R.id.titleView).visibility = VISIBLE
                // The title goes through the setTextHtml extension, while the subtitle below is
                // set as plain text.
                findViewById<TextView>(R.id.titleView).setTextHtml(it)
            } else
                findViewById<TextView>(R.id.titleView).visibility = GONE
        }
        subtitle.let {
            if (it != null) {
                findViewById<TextView>(R.id.subtitleView).visibility = VISIBLE
                findViewById<TextView>(R.id.subtitleView).text = it
            } else
                findViewById<TextView>(R.id.subtitleView).visibility = GONE
        }
        findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = this@MiniCardListView.layoutManager
                ?: LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }

        if (workouts != null) {
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter = MiniCardAdapter(
                workouts,
                workoutType,
                showAllCard,
                showCompleteMask,
                showLiveStart,
                onClickWorkout
            )
            // workouts is a mutable property, so the null check above does not smart-cast it and
            // !! is needed; an empty list hides the strip even though the adapter was installed.
            visibility = if (workouts!!.isNotEmpty()) VISIBLE else GONE
        } else {

            // Reached only when workouts is null, so the early return guarantees guides is
            // non-null here, which keeps the guides!! below from throwing.
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
                MiniCardAdapter(guides, showAllCard, showCompleteMask, onClickGuide)
            visibility = if (guides!!.isNotEmpty()) VISIBLE else GONE
        }

    }

    /**
     * If build() has not yet installed a MiniCardAdapter, the safe cast yields null and only the
     * field and visibility change; a later build() still uses the stored list.
     */
    fun setDataWorkouts(workouts: List<ExploreContent.Workout>) {
        this.workouts = workouts
        (findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? MiniCardAdapter)?.setDataWorkouts(
            workouts
        )
        visibility = if (workouts.isEmpty()) GONE else VISIBLE
    }

    fun setDataGuides(guides: List<ExploreContent.Guide>) {
        this.guides = guides
        (findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? MiniCardAdapter)?.setDataGuides(
            guides
        )
        visibility = if (guides.isEmpty()) GONE else VISIBLE
    }
}
