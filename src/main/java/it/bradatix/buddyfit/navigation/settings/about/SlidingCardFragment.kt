/*
 * Base for screens where a card overlaps a collapsible header and rides up as the content scrolls.
 * Subclasses call observeScroll once their views exist, and each scroll position then reaches
 * changeScroll.
 */
package it.bradatix.buddyfit.navigation.settings.about

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.toPx

abstract class SlidingCardFragment(contentLayoutId: Int) : BaseFragment(contentLayoutId) {

    var scrollView: ScrollView? = null
    var header: UserClassHeader? = null
    var card: CardView? = null

    fun observeScroll(scrollView: ScrollView, headerView: UserClassHeader, cardView: CardView) {
        this.scrollView = scrollView
        this.header = headerView
        this.card = cardView

        // Applies the offset once after 100 ms so the layout matches the starting scroll position
        // without waiting for a scroll event.
        Handler(Looper.getMainLooper()).postDelayed({
            changeScroll(scrollView.scrollY)
        }, 100)

        // View.setOnScrollChangeListener needs API 23, so older devices only get the delayed first
        // update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                changeScroll(scrollY)
            }
        }
    }

    private fun changeScroll(scrollY: Int) {
        log(scrollY)
        log(282.toPx)

        header?.updateLayout(scrollY)
        // Example: a topMargin of 300 px and a compact header of 100 px cap the shift at 200, so
        // scrollY 50 gives -50 and scrollY 500 gives -200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Move the card up with the scroll, at most until it reaches the compact header
            card?.translationY = -minOf(
                (card?.let { (it.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin } ?: 0) -
                        (header?.findViewById<ConstraintLayout>(R.id.header_compact)?.height ?: 0),
                scrollY
            ).toFloat()
        }
    }

}
