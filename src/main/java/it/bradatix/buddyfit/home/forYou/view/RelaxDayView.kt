/*
 * Shows a relax-day card whose suggest button runs an action supplied by the caller.
 */
package it.bradatix.buddyfit.home.forYou.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import kotlinx.android.synthetic.main.home_item_for_you_relax_day.view.*

class RelaxDayView(context: Context, attributeSet: AttributeSet? = null): FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_relax_day, this, true)
    }

    // The layout is inflated in init, so with can be called right after construction to attach the
    // action to the suggest button.
    fun with(onSuggestClick: () -> Unit) {
        suggestClass.setSafeOnClickListener {
            onSuggestClick()
        }
    }
}
