/*
 * Builds seven mood entries for the current Monday-to-Sunday week, in day order, null where the
 * response has none for that day.
 */
package it.bradatix.buddyfit.home.profile.mood

import it.bradatix.buddyfit.models.mindfulness.MindfulnessUserFeeling
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessFeelingsHistoryResponse
import it.bradatix.buddyfit.utilities.DateUtil
import java.util.Calendar

class MoodWeek(weeklyFeelingsResponse: MindfulnessFeelingsHistoryResponse) {
    val moodDays: List<MindfulnessUserFeeling?>

    init {
        val mutableList = mutableListOf<MindfulnessUserFeeling?>()
        // Sunday (1) gives 6 days back and Monday (2) gives 0, so the start is this week's Monday.
        val calendar = Calendar.getInstance().apply {
            // Example: on a Wednesday, DAY_OF_WEEK is 4, so (4 + 5) % 7 = 2 and the date goes back
            // 2 days.
            add(Calendar.DATE, -((get(Calendar.DAY_OF_WEEK) + 5) % 7)) // move to Monday
        }

        for (i in 0 until 7) {
            val date = calendar.time
            val feeling: MindfulnessUserFeeling? =
                weeklyFeelingsResponse.data?.find { it?.moodDate?.let { moodDate -> DateUtil.isSameDate(moodDate, date) } == true }
            mutableList.add(feeling)
            calendar.add(Calendar.DATE, 1)
        }
        moodDays = mutableList
    }
}
