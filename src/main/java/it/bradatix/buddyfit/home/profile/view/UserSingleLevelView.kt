/*
 * Shows one level icon: with() picks a drawable for a LevelItem and fades it in for the animated
 * done check.
 */
package it.bradatix.buddyfit.home.profile.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AlphaAnimation

import androidx.constraintlayout.widget.ConstraintLayout

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.LevelItem
import kotlinx.android.synthetic.main.item_user_single_level.view.*

class UserSingleLevelView(context: Context, attrs : AttributeSet? = null) : ConstraintLayout(context, attrs) {

    // Inflates into this view, so levelItemImageView can be found through the synthetic accessor
    // after this point.
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.item_user_single_level, this, true)
    }

    fun with(item : LevelItem?) {
        // Each listed medal and check value has its own drawable, except that CHECK_DONE and
        // CHECK_DONE_ANIMATION share one; null or any other item sets the transparent color
        // resource as the image.
        levelItemImageView?.setImageResource(when (item) {
            LevelItem.MEDAL_1 -> R.drawable.level1
            LevelItem.MEDAL_2 -> R.drawable.level2
            LevelItem.MEDAL_3 -> R.drawable.level3
            LevelItem.MEDAL_4 -> R.drawable.level4
            LevelItem.MEDAL_5 -> R.drawable.level5
            LevelItem.MEDAL_LOCK -> R.drawable.level_lock
            LevelItem.MEDAL_BUDDYFIT -> R.drawable.level_buddyfit
            LevelItem.CHECK_DONE -> R.drawable.level_done
            LevelItem.CHECK_DONE_ANIMATION -> R.drawable.level_done
            LevelItem.CHECK_UNDONE -> R.drawable.level_undone
            LevelItem.CHECK_DISABLE -> R.drawable.level_undone_disabled
            else -> R.color.transparent
        })

        // Only the animated check fades in, from fully transparent to opaque over 1000 ms; calling
        // with() again with that item restarts the fade.
        if (item == LevelItem.CHECK_DONE_ANIMATION) {
            val anim = AlphaAnimation(0.0f, 1.0f)
            anim.duration = 1000
            levelItemImageView?.startAnimation(anim)
        }
    }

}
