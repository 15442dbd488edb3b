// Stand-in for com.kevalpatel2106:ruler-picker (RulerValuePicker), which the Maven registry does not
// serve. Written from this app's calls only; it is not the library's code.
// A horizontal ruler, one tick per value, with a fixed centre indicator. The value stays within
// [MIN_VALUE, MAX_VALUE]. Dragging reports onIntermediateValueChange for each new value and
// onValueChange on release; selectValue moves the ruler and reports onValueChange.
package com.kevalpatel2106.rulerpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RulerValuePicker extends View {

    /** Range of the ruler (the app works in tenths of a kilogram: 20.0 to 300.0 kg). */
    public static final int MIN_VALUE = 200;
    public static final int MAX_VALUE = 3000;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float tickSpacing;
    private final float density;

    private RulerValuePickerListener listener;
    private int value = MIN_VALUE;
    /** Value under the indicator, fractional while dragging. */
    private float position = MIN_VALUE;
    private float lastTouchX;

    public RulerValuePicker(Context context) {
        this(context, null);
    }

    public RulerValuePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerValuePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        tickSpacing = 8 * density;
        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(1 * density);
        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setStrokeWidth(3 * density);
    }

    public void setValuePickerListener(RulerValuePickerListener listener) {
        this.listener = listener;
    }

    /** Moves the ruler to the value (clamped to the range) and reports it with onValueChange. */
    public void selectValue(int selectedValue) {
        value = clamp(selectedValue);
        position = value;
        invalidate();
        if (listener != null) {
            listener.onValueChange(value);
        }
    }

    private static int clamp(int v) {
        return Math.max(MIN_VALUE, Math.min(v, MAX_VALUE));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (getParent() != null) {
                    // Keep a scrolling parent (e.g. a bottom sheet) from taking the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Dragging the ruler left shows higher values under the indicator.
                position -= (event.getX() - lastTouchX) / tickSpacing;
                position = Math.max(MIN_VALUE, Math.min(position, MAX_VALUE));
                lastTouchX = event.getX();
                int now = clamp(Math.round(position));
                if (now != value) {
                    value = now;
                    if (listener != null) {
                        listener.onIntermediateValueChange(value);
                    }
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                position = value;
                invalidate();
                if (listener != null) {
                    listener.onValueChange(value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = Math.round(48 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = getWidth() / 2f;
        float top = getPaddingTop();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        int half = (int) Math.ceil(centreX / tickSpacing) + 1;
        int first = Math.max(MIN_VALUE, (int) Math.floor(position) - half);
        int last = Math.min(MAX_VALUE, (int) Math.ceil(position) + half);
        for (int v = first; v <= last; v++) {
            float x = centreX + (v - position) * tickSpacing;
            // Long tick every 10 values, medium every 5.
            float length = v % 10 == 0 ? height * 0.6f : (v % 5 == 0 ? height * 0.4f : height * 0.25f);
            canvas.drawLine(x, top, x, top + length, tickPaint);
        }
        canvas.drawLine(centreX, top, centreX, top + height * 0.75f, indicatorPaint);
    }
}
