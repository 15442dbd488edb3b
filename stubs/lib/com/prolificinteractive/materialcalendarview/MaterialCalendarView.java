// Stand-in for the material-calendarview 2.x API (MaterialCalendarView). The registry serves only
// com.prolificinteractive:material-calendarview:1.4.3, whose API differs (0-based months, no
// long-click listener). Written from this app's calls only; it is not the library's code.
// One month at a time, weeks from Monday: a title with previous/next arrows, a weekday row and a
// 6 x 7 grid of days. Decorators set day backgrounds, a long press on a day is reported, and moving
// to another month (never before the minimum date's month) is reported. No title animation.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter;
import com.prolificinteractive.materialcalendarview.format.MonthArrayTitleFormatter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Days respond here only to a long press, but the library's widget also selects a day on a plain
 * tap by default, and this stub has no selection at all.
 */
public class MaterialCalendarView extends LinearLayout {

    public static final int VERTICAL = 1;

    private static final int ROWS = 6;

    /** Settings read with state(); change them with state().edit()...commit(). */
    public class State {
        final CalendarDay minimumDate;

        State(CalendarDay minimumDate) {
            this.minimumDate = minimumDate;
        }

        public StateBuilder edit() {
            return new StateBuilder(minimumDate);
        }
    }

    public class StateBuilder {
        private CalendarDay minimumDate;

        StateBuilder(CalendarDay minimumDate) {
            this.minimumDate = minimumDate;
        }

        /** Days before this one cannot be used, and earlier months cannot be shown. */
        public StateBuilder setMinimumDate(CalendarDay day) {
            minimumDate = day;
            return this;
        }

        public void commit() {
            state = new State(minimumDate);
            if (minimumDate != null && monthBefore(shownYear, shownMonth, minimumDate.getYear(), minimumDate.getMonth())) {
                shownYear = minimumDate.getYear();
                shownMonth = minimumDate.getMonth();
            }
            refresh();
        }
    }

    private State state = new State(null);
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private MonthArrayTitleFormatter titleFormatter;
    private ArrayWeekDayFormatter weekDayFormatter;
    private OnMonthChangedListener monthChangedListener;
    private OnDateLongClickListener dateLongClickListener;

    private int shownYear;
    private int shownMonth;

    private final TextView previous;
    private final TextView title;
    private final TextView next;
    private final TextView[] weekDayViews = new TextView[7];
    private final TextView[] dayViews = new TextView[ROWS * 7];

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        CalendarDay today = CalendarDay.today();
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        int cellSize = dp(36);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previous = arrow(context, "\u2039");
        previous.setOnClickListener(v -> moveMonth(-1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        next = arrow(context, "\u203A");
        next.setOnClickListener(v -> moveMonth(1));
        header.addView(previous, new LayoutParams(dp(48), dp(48)));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekRow = new LinearLayout(context);
        for (int c = 0; c < 7; c++) {
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            weekDayViews[c] = label;
            weekRow.addView(label, new LayoutParams(0, dp(32), 1f));
        }
        addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int r = 0; r < ROWS; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                FrameLayout cell = new FrameLayout(context);
                TextView dayView = new TextView(context);
                dayView.setGravity(Gravity.CENTER);
                dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                cell.addView(dayView, new FrameLayout.LayoutParams(cellSize, cellSize, Gravity.CENTER));
                dayViews[r * 7 + c] = dayView;
                row.addView(cell, new LayoutParams(0, dp(44), 1f));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    private TextView arrow(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public State state() {
        return state;
    }

    public void setTitleFormatter(MonthArrayTitleFormatter formatter) {
        titleFormatter = formatter;
        refresh();
    }

    public void setWeekDayFormatter(ArrayWeekDayFormatter formatter) {
        weekDayFormatter = formatter;
        refresh();
    }

    /** Accepted for the API; this stand-in changes months without animation. */
    public void setTitleAnimationOrientation(int orientation) {
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthChangedListener = listener;
    }

    public void setOnDateLongClickListener(OnDateLongClickListener listener) {
        dateLongClickListener = listener;
    }

    public void addDecorators(DayViewDecorator... newDecorators) {
        decorators.addAll(Arrays.asList(newDecorators));
        refresh();
    }

    private static boolean monthBefore(int year, int month, int otherYear, int otherMonth) {
        return year < otherYear || (year == otherYear && month < otherMonth);
    }

    private void moveMonth(int delta) {
        int year = shownYear;
        int month = shownMonth + delta;
        if (month < 1) {
            month = 12;
            year--;
        } else if (month > 12) {
            month = 1;
            year++;
        }
        CalendarDay min = state.minimumDate;
        if (min != null && monthBefore(year, month, min.getYear(), min.getMonth())) {
            return;
        }
        shownYear = year;
        shownMonth = month;
        refresh();
        if (monthChangedListener != null) {
            monthChangedListener.onMonthChanged(this, CalendarDay.from(year, month, 1));
        }
    }

    private void refresh() {
        CalendarDay first = CalendarDay.from(shownYear, shownMonth, 1);
        if (titleFormatter != null) {
            title.setText(titleFormatter.format(first));
        } else {
            title.setText(new DateFormatSymbols().getMonths()[shownMonth - 1] + " " + shownYear);
        }
        String[] shortNames = new DateFormatSymbols().getShortWeekdays();
        for (int c = 0; c < 7; c++) {
            int iso = c + 1;
            // Calendar.DAY_OF_WEEK: SUNDAY = 1, MONDAY = 2 ...
            weekDayViews[c].setText(weekDayFormatter != null ? weekDayFormatter.format(iso)
                    : shortNames[iso % 7 + 1]);
        }
        CalendarDay min = state.minimumDate;
        previous.setEnabled(min == null || monthBefore(min.getYear(), min.getMonth(), shownYear, shownMonth));
        previous.setAlpha(previous.isEnabled() ? 1f : 0.3f);

        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Column of the 1st: Monday = 0 ... Sunday = 6.
        int lead = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i < dayViews.length; i++) {
            TextView view = dayViews[i];
            int dayOfMonth = i - lead + 1;
            if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                view.setText("");
                view.setBackground(null);
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                continue;
            }
            final CalendarDay day = CalendarDay.from(shownYear, shownMonth, dayOfMonth);
            view.setText(String.valueOf(dayOfMonth));
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            view.setBackground(copy(facade.getBackground()));
            boolean usable = min == null || !day.isBefore(min);
            view.setAlpha(usable ? 1f : 0.3f);
            if (usable) {
                view.setOnLongClickListener(v -> {
                    if (dateLongClickListener != null) {
                        dateLongClickListener.onDateLongClick(this, day);
                        return true;
                    }
                    return false;
                });
            } else {
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
            }
        }
    }

    /** Each day gets its own copy, so one drawable is not shared between views. */
    private static Drawable copy(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState cs = drawable.getConstantState();
        return cs != null ? cs.newDrawable().mutate() : drawable;
    }
}
