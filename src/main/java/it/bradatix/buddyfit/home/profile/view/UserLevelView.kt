/*
 * Shows a user's level card: a title built from the level name, a bottom bar text about the
 * remaining days, and a vertical list of level rows whose height is animated when the arrow is
 * tapped. Data enters through with(), which stores the LevelV2 so later animation frames can keep
 * the current row scrolled to the top. Tapping the arrow flips isOpen, and its setter calls
 * updateToggle, which pairs an arrow rotation with one height animation and one text-color
 * animation. The layout is inflated in init, before any synthetic view lookup can return a view.
 */
package it.bradatix.buddyfit.home.profile.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.profile.view.adapter.UserLevelRowAdapter
import it.bradatix.buddyfit.models.LevelV2
import it.bradatix.buddyfit.utilities.extensions.currentLocale
import it.bradatix.buddyfit.utilities.extensions.increaseHitArea
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.setHtmlText
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.toPx
import kotlinx.android.synthetic.main.home_item_profile_user_level.view.*

class UserLevelView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    // The setter only reacts to a real change, so assigning the same value starts no animation and
    // the arrow's 180 degree rotations stay paired.
    var isOpen : Boolean = false
        set(value) {
            if (field != value) {
                field = value
                updateToggle()
            }
        }

    // Kept from the last with() call; while it is null, scrolling falls back to row 0.
    private var levelV2 : LevelV2? = null

    // One adapter and one layout manager per view, reused across with() calls; init puts the
    // adapter in its small mode.
    private val adapter : UserLevelRowAdapter = UserLevelRowAdapter(context)
    private val layoutManager : LinearLayoutManager = LinearLayoutManager(context)

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.home_item_profile_user_level, this, true)

        // Widens the tappable area around the arrow by 20 through increaseHitArea.
        profileToggle?.increaseHitArea(20)
        profileToggle?.setSafeOnClickListener {
            isOpen = !isOpen
        }

        adapter.isSmall = true
        levelRecycler?.adapter = adapter
        levelRecycler?.layoutManager = layoutManager
    }

    // Heights in pixels from toPx; RECYCLER_COLLAPSED is the larger one (209 against 58), so
    // expand() shrinks the list and collapse() grows it.
    companion object {
        val RECYCLER_COLLAPSED = 209.toPx
        val RECYCLER_EXPANDED = 58.toPx
        const val ANIM_DURATION : Long = 500

    }

    // Hides levelBottom at once, animates the list height from 209 to 58 (through toPx) over 500
    // ms, and fades the bottom bar text from white to gray8b at the same time.
    private fun expand() {
        levelBottom?.visibility = View.GONE

        val valueAnimator = ValueAnimator.ofInt(
            RECYCLER_COLLAPSED,
            RECYCLER_EXPANDED
        )
        valueAnimator.addUpdateListener {
            levelRecycler?.layoutParams?.height = it.animatedValue as Int
            levelRecycler?.requestLayout()

            // Re-scrolls on every frame so the current row stays pinned at the top while the
            // height changes.
            val pos = levelV2?.currentRowPosition ?: 0
            layoutManager.scrollToPositionWithOffset(pos, 0)
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
            }
        })
        valueAnimator.duration = ANIM_DURATION

        valueAnimator.start()

        val white = ContextCompat.getColor(context, R.color.white)
        val gray8b = ContextCompat.getColor(context, R.color.gray8b)
        val colorAnim = ValueAnimator.ofObject(ArgbEvaluator(), white, gray8b);
        colorAnim.duration = ANIM_DURATION
        colorAnim.addUpdateListener { animator ->
            levelBottomBarText?.setTextColor(animator.animatedValue as Int)
        }
        colorAnim.start()
    }

    // Mirrors expand(): shows levelBottom first, grows the list from 58 to 209 (through toPx), and
    // fades the bottom bar text from gray8b back to white; it does not re-scroll during the
    // animation.
    private fun collapse() {
        levelBottom?.visibility = View.VISIBLE

        val valueAnimator = ValueAnimator.ofInt(
            RECYCLER_EXPANDED,
            RECYCLER_COLLAPSED
        )
        valueAnimator.addUpdateListener {
            levelRecycler?.layoutParams?.height = it.animatedValue as Int
            levelRecycler?.requestLayout()
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
            }
        })
        valueAnimator.duration = ANIM_DURATION

        valueAnimator.start()

        val gray8b = ContextCompat.getColor(context, R.color.gray8b)
        val white = ContextCompat.getColor(context, R.color.white)
        val colorAnim = ValueAnimator.ofObject(ArgbEvaluator(), gray8b , white)
        colorAnim.duration = ANIM_DURATION
        colorAnim.addUpdateListener { animator ->
            levelBottomBarText?.setTextColor(animator.animatedValue as Int)
        }
        colorAnim.start()

    }

    // rotationBy is relative, so the arrow's angle builds on earlier rotations; alternating up and
    // down keeps it at two positions.
    private fun arrowUpAnimation() {
        profileToggle?.animate()?.rotationBy(180f)?.setDuration(500)?.start()
    }

    private fun arrowDownAnimation() {
        profileToggle?.animate()?.rotationBy(-180f)?.setDuration(500)?.start()
    }

    // Opening calls collapse() and closing calls expand(), so the open state shows the taller
    // list.
    private fun updateToggle() {
        if (isOpen) {
            arrowUpAnimation()
            collapse()
        } else {
            arrowDownAnimation()
            expand()
        }
    }

    // Returns a hex color string for the level name in the title; null or any other level gets the
    // gray default.
    private fun getColor(level : LevelV2.Companion.LevelName?) : String {
        return when (level) {
            LevelV2.Companion.LevelName.adventurer -> "#867EE1"
            LevelV2.Companion.LevelName.athlete -> "#7BDBE1"
            LevelV2.Companion.LevelName.superstar -> "#D48F0A"
            LevelV2.Companion.LevelName.champion -> "#FF666F"
            else -> "#919191"
        }
    }

    // Stores the data, scrolls to the current row, fills the title and texts, then hands the rows
    // to the adapter; a null levelV2 gives row 0, zero days and a null row list.
    fun with(levelV2 : LevelV2?) {
        log(levelV2)
        this.levelV2 = levelV2

        val pos = levelV2?.currentRowPosition ?: 0
        layoutManager.scrollToPositionWithOffset(pos, 0)

        // The format string takes the level color and the capitalized level name, and the result
        // is rendered as HTML.
        levelTitle?.setHtmlText(
            context?.getString(R.string.item_profile_level_your_level,
            getColor(levelV2?.currentLevel),
            levelV2?.currentLevel?.toString()?.capitalize(context.currentLocale)
            )
        )

        levelBottom?.text = context?.getString(R.string.item_profile_level_description)

        // Missing day counts fall back to 0, so diff is daysToComplete minus completedDays.
        val max = levelV2?.daysToComplete ?: 0
        val current = levelV2?.completedDays ?: 0
        val diff = max - current

        // The remaining-days text is chosen whenever the raw, possibly null, counts differ; 10 and
        // 7 give "3", while daysToComplete 0 with completedDays null also differ, give a diff of 0
        // and show "4".
        levelBottomBarText?.text =
            if (levelV2?.completedDays != levelV2?.daysToComplete) {
                context?.getString(
                    R.string.item_profile_level_bottom_bar,
                    (if (diff == 0) 4.toString() else diff.toString())
                )
            } else {
                context?.getString(R.string.item_profile_level_bottom_bar_completed)
            }

        adapter.setData(levelV2?.rows)

    }

}
