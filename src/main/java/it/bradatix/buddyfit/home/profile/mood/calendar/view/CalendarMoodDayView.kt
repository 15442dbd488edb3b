/*
 * A calendar cell that inflates its layout into itself and shows a day number and a mood smile in
 * two TextViews. setupDay resets the cell to visible, with the plain circle background and no
 * smile. setSmile and hasGuides then add the mood and the guide border on top. getDayOfMonth reads
 * the number back from the displayed text, so that text is the cell's only record of its date.
 */
package it.bradatix.buddyfit.home.profile.mood.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.profile.mood.MoodUtil

class CalendarMoodDayView(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_calendar_mood_day, this, true)
    }

    /**
     * When MoodUtil returns null for the mood, the smile text is not touched, so the empty text
     * set by setupDay stays.
     */
    fun setSmile(mood: String?) {
        MoodUtil.getMoodSmileString(mood).also { smile ->
            if (smile != null) {
                smile.let {
                    findViewById<TextView>(R.id.smile).text = resources.getString(it)
                }
            }
        }
    }

    fun hasGuides() {
        findViewById<TextView>(R.id.smile).background = ResourcesCompat.getDrawable(resources, R.drawable.calendar_circle_green_mindfulness_border, null)
    }

    fun setupDay(day: String?) {
        visibility = View.VISIBLE
        // Resetting the background and smile is needed because cells are reused when the month
        // changes; without it, a previous month's mood or border would remain.
        findViewById<TextView>(R.id.smile).background = ResourcesCompat.getDrawable(resources, R.drawable.calendar_circle_primary, null)
        findViewById<TextView>(R.id.smile).text = ""
        findViewById<TextView>(R.id.dayNumber).text = day ?: ""
    }

    /**
     * Returns null when the text is not an integer, such as the empty text set for a null day; the
     * text "15" gives 15.
     */
    fun getDayOfMonth(): Int? {
        return try {
            findViewById<TextView>(R.id.dayNumber).text.toString().toInt()
        } catch (e: Exception) {
            null
        }
    }
}
