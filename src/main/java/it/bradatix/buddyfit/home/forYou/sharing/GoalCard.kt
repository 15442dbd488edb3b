/*
 * A card view that inflates its own layout and shows a goal's completed and scheduled days as a
 * fraction and as a whole-number percentage.
 */
package it.bradatix.buddyfit.home.forYou.sharing

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.sharing.ShareObject

class GoalCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_share_goal_card, this, true)
    }

    fun with(shareObject: ShareObject.Goal) {
        val completed = shareObject.dayCompleted ?: 0
        val scheduled = shareObject.dayScheduled ?: 0
        findViewById<TextView>(R.id.days).text = "$completed/$scheduled"
        // Integer division truncates, so 2 of 3 days shows 66%. Zero scheduled days shows 0%
        // instead of dividing by zero.
        findViewById<TextView>(R.id.percent).text = "${if (scheduled != 0) completed * 100 / scheduled else 0}%"
    }
}
