// Stand-in for com.ycuwq.datepicker.date.DatePicker (ycuwq's wheel date picker, published only on
// jcenter; the Maven registry does not serve it). Written from this app's calls only; it is not the
// library's code.
// Instead of three wheels (year, month, day) it is one text field that takes a date as d/M/yyyy:
// an edit that makes a real date reports it, as a wheel does when it comes to rest, with the month
// 1-based like the library's. setDate shows a date without reporting it.
package com.ycuwq.datepicker.date;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Calendar;

public class DatePicker extends EditText {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    private OnDateSelectedListener listener;
    private boolean showing;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        setHint("d/M/yyyy");
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override public void afterTextChanged(Editable s) {
                int[] date = parse(s.toString());
                if (!showing && listener != null && date != null) listener.onDateSelected(date[0], date[1], date[2]);
            }
        });
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** Month 1-12. */
    public void setDate(int year, int month, int day) {
        showing = true;
        setText(day + "/" + month + "/" + year);
        showing = false;
    }

    /** {year, month 1-12, day}, or null when the text is not a real date. */
    private static int[] parse(String text) {
        String[] parts = text.trim().split("/");
        if (parts.length != 3 || parts[2].length() != 4) return null;
        try {
            int day = Integer.parseInt(parts[0]), month = Integer.parseInt(parts[1]), year = Integer.parseInt(parts[2]);
            Calendar calendar = Calendar.getInstance();
            calendar.setLenient(false);
            calendar.clear();
            calendar.set(year, month - 1, day);
            calendar.getTime();
            return new int[]{year, month, day};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
