/*
 * Shows floating reactions. Each addReaction call creates a new reaction view pinned to the
 * bottom-end corner, plays the reaction animation on it, and removes it after 2000 ms. Overlapping
 * reactions coexist until their own timers fire.
 */
package it.bradatix.buddyfit.navigation.streaming.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.Reaction
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.toPx

class StreamingShowReactionsView(context: Context, attrs: AttributeSet): RelativeLayout(context, attrs) {

    init {

        LayoutInflater.from(context).inflate(R.layout.item_streaming_show_reactions, this, true)
    }

    fun addReaction(reaction: Reaction) {

        log(reaction, "streaming")

        StreamingShowReactionView(context).apply {

            // The tag holds the reaction's hashCode, so equal reactions get equal tags.
            tag = reaction.hashCode()

            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {

                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                addRule(RelativeLayout.ALIGN_PARENT_END)

                // A random end margin from 0 to 100 inclusive, passed through toPx, spreads
                // successive reactions sideways.
                marginEnd = (0..100).random().toPx
            }
        }.run {

            addView(this)

            this.reaction = reaction

            startAnimation(AnimationUtils.loadAnimation(context, R.anim.streaming_reaction_animation))

            Handler(Looper.getMainLooper()).postDelayed({

                // Removal happens only if this layout is still the parent, so a view that is
                // already detached is left alone.
                if (parent == this@StreamingShowReactionsView) {
                    removeView(this)
                }

            }, 2000)
        }
    }
}
