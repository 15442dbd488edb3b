/*
 * Shows up to five completion marks for a number of finished classes. with() first hides every
 * mark and then reveals marks from the first one up to the given count, so repeated calls never
 * leave stale marks visible.
 */
package it.bradatix.buddyfit.home.forYou.view.xmasBadge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import it.bradatix.buddyfit.R

class XmasBadgeCompletedClassesView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_completed_classes_xmas_badge, this, true)
    }

    fun with(completedClasses: Int) {

        this.findViewById<ImageView>(R.id.completed1).visibility = View.GONE
        this.findViewById<ImageView>(R.id.completed2).visibility = View.GONE
        this.findViewById<ImageView>(R.id.completed3).visibility = View.GONE
        this.findViewById<ImageView>(R.id.completed4).visibility = View.GONE
        this.findViewById<ImageView>(R.id.completed5).visibility = View.GONE

        // Zero or negative counts leave all five marks hidden.
        if (completedClasses <= 0) return

        (1..completedClasses).forEach {
            // Each value in the range shows one mark, so 3 shows completed1 to completed3. Values
            // above 5 match no branch, so a count of 7 shows all five marks and ignores the rest.
            when(it){
                1 -> this.findViewById<ImageView>(R.id.completed1).visibility = View.VISIBLE
                2 -> this.findViewById<ImageView>(R.id.completed2).visibility = View.VISIBLE
                3 -> this.findViewById<ImageView>(R.id.completed3).visibility = View.VISIBLE
                4 -> this.findViewById<ImageView>(R.id.completed4).visibility = View.VISIBLE
                5 -> this.findViewById<ImageView>(R.id.completed5).visibility = View.VISIBLE
            }
        }
    }
}
