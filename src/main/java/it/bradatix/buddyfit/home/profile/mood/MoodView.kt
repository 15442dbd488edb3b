/*
 * Binds seven bars, Monday to Sunday, from the days built by MoodWeek. A local selection is shared
 * by the bar callbacks and the mood button. Touching a bar deselects the others and shows that
 * day's emoji. The button sends the touched day's feeling, or today's feeling when no bar is
 * touched. Each with call starts over with nothing selected.
 */
package it.bradatix.buddyfit.home.profile.mood

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.profile.mood.chart.MoodChartBarView
import it.bradatix.buddyfit.models.mindfulness.MindfulnessUserFeeling
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessFeelingsHistoryResponse
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import java.util.Calendar

/**
 * The profile's mood section: this week's moods as a bar chart (Monday to Sunday), the mood of a
 * touched bar, a button to check in today's mood (or edit the one of the touched day or of today)
 * and a button to the mood calendar.
 */
@AndroidEntryPoint(LinearLayout::class)
class MoodView(context: Context, attrs: AttributeSet? = null) : Hilt_MoodView(context, attrs) {

    /**
     * Filled once in init in week order, so bars[i] shows days[i].
     */
    private val bars: List<MoodChartBarView>

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.home_item_profile_mood, this, true)
        bars = listOf(R.id.moodBar1, R.id.moodBar2, R.id.moodBar3, R.id.moodBar4, R.id.moodBar5, R.id.moodBar6, R.id.moodBar7)
            .map { findViewById(it) }
    }

    fun with(
        response: MindfulnessFeelingsHistoryResponse?,
        onClickMood: (MindfulnessUserFeeling?) -> Unit,
        onClickCalendar: () -> Unit
    ) {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 in the device zone. The formula below
        // maps Monday (2) to (2+5)%7 = 0 and Sunday (1) to 6.
        val days = MoodWeek(response ?: MindfulnessFeelingsHistoryResponse()).moodDays
        // Index of today in the Monday-first week.
        val today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7
        // Captured by the bar callbacks and the button listener, so it keeps the latest touch
        // until the next with call.
        var selected: MindfulnessUserFeeling? = null
        showMood(null)
        bars.forEachIndexed { index, bar ->
            bar.deselectBar()
            bar.setupBar(days.getOrNull(index)) { isSelected ->
                bars.filterIndexed { i, _ -> i != index }.forEach { it.deselectBar() }
                // When the callback reports false, the selection clears and the mood text empties.
                selected = if (isSelected) days.getOrNull(index) else null
                showMood(selected)
            }
        }
        // The label depends only on whether today has a mood, not on the touched bar.
        findViewById<MaterialButton>(R.id.moodButton).text = context.getString(
            if (days.getOrNull(today) != null) R.string.item_profile_mood_edit else R.string.item_profile_mood_add
        )
        findViewById<MaterialButton>(R.id.moodButton).setSafeOnClickListener {
            onClickMood(selected ?: days.getOrNull(today))
        }
        findViewById<MaterialButton>(R.id.moodCalendarButton).setSafeOnClickListener { onClickCalendar() }
    }

    private fun showMood(feeling: MindfulnessUserFeeling?) {
        val smile = MoodUtil.getMoodSmileString(feeling?.mood)
        findViewById<TextView>(R.id.moodSelected).text = if (smile == null) "" else context.getString(smile)
    }
}
