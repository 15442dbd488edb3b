/*
 * Shows a row of six reaction buttons and a count beside each one. Setting the reactions list
 * binds each button's icon and click callback by list position. Counts are kept per reaction
 * index, 0 to 5. addAllReactions recomputes them from a full list, and addReaction increments one.
 */
package it.bradatix.buddyfit.navigation.streaming.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.Reaction
import it.bradatix.buddyfit.utilities.extensions.increaseHitArea

class StreamingReactionsView(context: Context, attrs: AttributeSet): ConstraintLayout(context, attrs) {
    /**
     * Two preset sets of six reactions each, indexed 0 to 5 to match the six buttons and count
     * slots.
     */
    companion object {
        val mobility = listOf(
            Reaction(icon = "🤗", index = 0),
            Reaction(icon = "😫", index = 1),
            Reaction(icon = "🧘‍♀️", index = 2),
            Reaction(icon = "🧘‍♂️", index = 3),
            Reaction(icon = "😍", index = 4),
            Reaction(icon = "🙏", index = 5),
        )

        val strength = listOf(
            Reaction(icon = "🥵", index = 0),
            Reaction(icon = "😵", index = 1),
            Reaction(icon = "😫", index = 2),
            Reaction(icon = "🔥", index = 3),
            Reaction(icon = "😍", index = 4),
            Reaction(icon = "💪", index = 5),
        )
    }

    /**
     * Called with the tapped reaction; if it is null, taps do nothing.
     */
    var onSendReaction: ((Reaction) -> Unit)? = null
    var reactions: List<Reaction>? = null
        set(value) {
            field = value
            update()
        }
    /**
     * Holds the last count shown for each index, so addReaction can increment without the full
     * list.
     */
    private val counts = mutableListOf(0, 0, 0, 0, 0, 0)

    init {
        LayoutInflater.from(context).inflate(R.layout.item_streaming_reactions, this, true)

        findViewById<TextView>(R.id.reaction1)?.increaseHitArea(10)
        findViewById<TextView>(R.id.reaction2)?.increaseHitArea(10)
        findViewById<TextView>(R.id.reaction3)?.increaseHitArea(10)
        findViewById<TextView>(R.id.reaction4)?.increaseHitArea(10)
        findViewById<TextView>(R.id.reaction5)?.increaseHitArea(10)
        findViewById<TextView>(R.id.reaction6)?.increaseHitArea(10)
    }

    private fun update() {
        updateReaction(0, findViewById<TextView>(R.id.reaction1))
        updateReaction(1, findViewById<TextView>(R.id.reaction2))
        updateReaction(2, findViewById<TextView>(R.id.reaction3))
        updateReaction(3, findViewById<TextView>(R.id.reaction4))
        updateReaction(4, findViewById<TextView>(R.id.reaction5))
        updateReaction(5, findViewById<TextView>(R.id.reaction6))
    }

    /**
     * A missing entry leaves that button's old icon and listener in place instead of clearing
     * them.
     */
    private fun updateReaction(index: Int, reactionView: TextView?) {
        reactions?.getOrNull(index)?.let { reaction ->
            reactionView?.text = reaction.icon
            reactionView?.setOnClickListener {
                onSendReaction?.invoke(reaction)
            }
        }
    }

    /**
     * Indices past 5 store nothing and update no view.
     */
    private fun updateCount(index: Int, count: Int) {
        if (index < counts.size) {
            counts[index] = count
        }
        when (index) {
            0 -> findViewById<TextView>(R.id.reactionCount1)
            1 -> findViewById<TextView>(R.id.reactionCount2)
            2 -> findViewById<TextView>(R.id.reactionCount3)
            3 -> findViewById<TextView>(R.id.reactionCount4)
            4 -> findViewById<TextView>(R.id.reactionCount5)
            5 -> findViewById<TextView>(R.id.reactionCount6)
            else -> null
        }?.text = count.toString()
    }

    /**
     * Every slot is recounted, so slots with no matches reset to 0; for indices 0, 0, 3 the counts
     * become 2, 0, 0, 1, 0, 0, and indices outside 0 to 5 are ignored.
     */
    fun addAllReactions(reactions: List<Reaction>) {
        (0..5).forEach {
            updateCount(it, reactions.count { reaction -> reaction.index == it })
        }
    }

    /**
     * A reaction with a null index is ignored; otherwise its slot goes from the stored count to
     * that count plus one.
     */
    fun addReaction(reaction: Reaction) {
        reaction.index?.let { index ->
            updateCount(index, (counts.getOrNull(index) ?: 0) + 1)
        }
    }
}
