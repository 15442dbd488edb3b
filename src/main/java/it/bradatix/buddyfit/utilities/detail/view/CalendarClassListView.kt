/*
 * Shows a two-week calendar strip above the list of classes for the picked day. with() stores a
 * map from date strings to class lists and builds fourteen days, enabling only the days whose
 * string is a key with a non-null list. It then picks the smallest key by string order. Selecting
 * a day, at start or by tapping the calendar, re-marks every day's state, rebuilds the class list
 * and the count label for that day, and redraws the calendar. Map keys and day strings must both
 * come from DateUtil.dateUTCToDateString, or no day will match.
 */
package it.bradatix.buddyfit.utilities.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.ClassCalendarDay
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.layouts.calendar.CalendarDayView
import it.bradatix.buddyfit.utilities.layouts.calendar.CalendarView
import java.util.Calendar

class CalendarClassListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    /**
     * Keys must equal DateUtil.dateUTCToDateString of a day's date, and a null list counts as no
     * classes for that day.
     */
    private var classesForDay: Map<String, List<BuddyfitClass?>?>? = null
    private lateinit var onClickClass: (classId: String?, isOnDemand: Boolean?) -> Unit

    private val classCalendarDays: MutableList<ClassCalendarDay> = mutableListOf()

    init {
        LayoutInflater.from(context).inflate(R.layout.item_detail_calendar_class_list, this, true)
    }

    fun with(
        classesForDay: Map<String, List<BuddyfitClass?>?>?,
        onClickClass: (classId: String?, isOnDemand: Boolean?) -> Unit
    ) {
        // For a null or empty map nothing is stored, so onClickClass stays unset and setupCalendar
        // never runs.
        if (classesForDay.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            this.classesForDay = classesForDay
            this.onClickClass = onClickClass
            setupCalendar()
        }
    }

    private fun setupCalendar() {
        classCalendarDays.clear()
        val c: Calendar = Calendar.getInstance()
        // Day 0 is the current moment, and adding to DAY_OF_MONTH rolls over month and year ends,
        // for example from the 31st of one month to the 1st of the next.
        for (iDay in 0 until 14) {
            ClassCalendarDay().apply {
                this.date = c.time
                this.enrolled = false
                this.state = CalendarDayView.Companion.State.DISABLED
                classCalendarDays.add(this)
            }
            c.add(Calendar.DAY_OF_MONTH, 1)
        }

        // Callback calendario
        findViewById<CalendarView>(R.id.calendarView)?.setOnClick { date, _ ->
            val dateString: String = DateUtil.dateUTCToDateString(date)
            selectDayInCalendar(dateString)
        }

        // Layout calendario
        findViewById<CalendarView>(R.id.calendarView)?.layout(classCalendarDays)

        // Impostazioni colore giorni calendario
        classCalendarDays.forEach { classCalendarDay ->
            val dateString: String = DateUtil.dateUTCToDateString(classCalendarDay.date)
            // Se non ci sono classi attive, disabilita il box
            if (classesForDay?.get(dateString) == null) {
                classCalendarDay.state = CalendarDayView.Companion.State.DISABLED
            } else {
                classCalendarDay.state = CalendarDayView.Companion.State.DESELECTED
            }
        }

        // Selezione giorno
        var selectedDay: String? = null
        // String comparison keeps the smallest key, so with keys "b" and "a" the key "a" wins.
        // Because with() only reaches this point for a non-empty map, a day is always selected.
        classesForDay?.let {
            it.keys.forEach { d ->
                if (selectedDay == null) {
                    selectedDay = d //primo giorno con classi trovato
                } else if (selectedDay!! > d) {
                    selectedDay = d //tiene il giorno con classi più vicino
                }
            }
        }

        selectedDay?.let { sd -> selectDayInCalendar(sd) }
    }

    private fun selectDayInCalendar(selectedDate: String) {
        // Enabled days are reset first, so only the day whose string matches selectedDate ends up
        // SELECTED.
        classCalendarDays.forEach { item ->
            if (item.state != CalendarDayView.Companion.State.DISABLED) {
                item.state =
                    CalendarDayView.Companion.State.DESELECTED
            }
            if (DateUtil.dateUTCToDateString(item.date) == selectedDate) {
                item.state = CalendarDayView.Companion.State.SELECTED
                // A new adapter and layout manager are created on each selection and replace the
                // previous day's rows. The label shows the list size, which counts null entries
                // too.
                classesForDay?.get(selectedDate)?.let { list ->
                    findViewById<RecyclerView>(R.id.classDayRv).layoutManager =
                        LinearLayoutManager(context)
                    findViewById<RecyclerView>(R.id.classDayRv).adapter =
                        CalendarClassAdapter(list) { id, isV ->
                            onClickClass.invoke(id, isV)
                        }
                    findViewById<TextView>(R.id.availablesClasses).text = resources.getString(
                        R.string.trainer_available_classes,
                        list.size.toString()
                    )
                }
            }
        }

        // Redraws the strip so the changed states show. This also runs for the first selection,
        // right after layout() in setupCalendar.
        findViewById<CalendarView>(R.id.calendarView).refreshLayout()
    }
}
