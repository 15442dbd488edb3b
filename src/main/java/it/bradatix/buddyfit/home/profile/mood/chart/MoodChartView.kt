/*
 * A container that inflates the chart layout into itself and turns off child and padding clipping,
 * so its content can draw past its bounds.
 */
package it.bradatix.buddyfit.home.profile.mood.chart

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import it.bradatix.buddyfit.R

class MoodChartView(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_profile_mood_chart, this, true)
        this.clipChildren = false
        this.clipToPadding = false
    }

}
