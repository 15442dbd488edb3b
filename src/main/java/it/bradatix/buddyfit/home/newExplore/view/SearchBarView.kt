/*
 * Wraps a search card layout that is inflated into this frame at construction. Taps on the card go
 * to the function passed to with, so nothing happens on a tap until with has been called.
 */
package it.bradatix.buddyfit.home.newExplore.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.android.synthetic.main.home_item_new_explore_search_bar.view.*

class SearchBarView(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {
    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.home_item_new_explore_search_bar, this, true)
    }

    fun with(onClick: () -> Unit) {
        searchCard.setSafeOnClickListener {
            onClick()
        }
    }
}
