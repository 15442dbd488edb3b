// Stand-in for com.wx.wheelview:wheelview (WheelView, WheelViewStyle, Skin,
// OnWheelItemSelectedListener), which the Maven registry does not serve. Written from this app's
// calls only; it is not the library's code.
// A vertical wheel of the adapter's items, three rows high: drag or fling it, it snaps to the item
// nearest the centre and reports that index and item to the listener when it changed (a
// smoothScrollToPosition always reports once it arrives). Replacing the data keeps the
// current index (clamped) and reports nothing.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

public class WheelView<T> extends View {

    /** Colours of the wheel; a field left alone keeps its default. */
    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        /** Opacity (0..1) of the items that are not selected. */
        public float textAlpha = 0.7f;
    }

    /** Decoration drawn around the selected row. */
    public enum Skin {
        /** No decoration. */
        None
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private static final int VISIBLE_ROWS = 3;
    private static final int SNAP_DURATION_MS = 250;

    private ArrayWheelAdapter<T> adapter;
    private WheelViewStyle style = new WheelViewStyle();
    private OnWheelItemSelectedListener<T> listener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private final float selectedTextSize;
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    private int currentPosition = 0;
    private float itemHeight = 0f;
    /** Scroll offset in px: item i sits in the centre when offset == i * itemHeight. */
    private float offset = 0f;
    private boolean flinging = false;
    private boolean snapping = false;
    /** True while a smoothScrollToPosition runs: it reports even if the index did not change. */
    private boolean reportAlways = false;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                flinging = false;
                snapping = false;
                reportAlways = false;
                if (getParent() != null) {
                    // Keep a scrolling parent (e.g. a bottom sheet) from taking the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                offset = clampOffset(offset + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flinging = true;
                scroller.fling(0, Math.round(offset), 0, Math.round(-velocityY), 0, 0, 0, Math.round(maxOffset()));
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public ArrayWheelAdapter<T> getWheelAdapter() {
        return adapter;
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        this.adapter = adapter;
        currentPosition = clampPosition(currentPosition);
        offset = currentPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    /** Only Skin.None exists here, which draws no decoration: nothing to change. */
    public void setSkin(Skin skin) {
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style == null ? new WheelViewStyle() : style;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    /** Replaces the items. The current index is kept (clamped to the new list); nothing is reported. */
    public void setWheelData(List<T> data) {
        if (adapter == null) {
            adapter = new ArrayWheelAdapter<>(getContext());
        }
        adapter.setData(data);
        scroller.forceFinished(true);
        flinging = false;
        snapping = false;
        currentPosition = clampPosition(currentPosition);
        offset = currentPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    /** Index of the item the wheel last settled on. */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Scrolls to the item and, once there, reports it to the listener. */
    public void smoothScrollToPosition(int position) {
        scroller.forceFinished(true);
        flinging = false;
        reportAlways = true;
        snapTo(clampPosition(position));
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(position, count() - 1));
    }

    private float maxOffset() {
        return Math.max(0, count() - 1) * itemHeight;
    }

    private float clampOffset(float value) {
        return Math.max(0f, Math.min(value, maxOffset()));
    }

    private int nearestPosition() {
        return itemHeight <= 0 ? currentPosition : clampPosition(Math.round(offset / itemHeight));
    }

    private void snapTo(int position) {
        if (itemHeight <= 0) {
            // Not laid out yet: jump there and report on the next frame.
            currentPosition = position;
            post(this::settle);
            return;
        }
        snapping = true;
        int start = Math.round(offset);
        scroller.startScroll(0, start, 0, Math.round(position * itemHeight) - start, SNAP_DURATION_MS);
        postInvalidateOnAnimation();
    }

    private void settle() {
        int previous = currentPosition;
        currentPosition = nearestPosition();
        if (itemHeight > 0) {
            offset = currentPosition * itemHeight;
        }
        invalidate();
        boolean report = reportAlways || currentPosition != previous;
        reportAlways = false;
        if (report && listener != null && count() > 0) {
            listener.onItemSelected(currentPosition, adapter.getItem(currentPosition));
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = clampOffset(scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (flinging) {
            flinging = false;
            snapTo(nearestPosition());
        } else if (snapping) {
            snapping = false;
            settle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count() == 0) {
            return false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
            snapTo(nearestPosition());
        }
        return handled || action == MotionEvent.ACTION_UP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(selectedTextSize);
        float widest = 0f;
        for (int i = 0; i < count(); i++) {
            widest = Math.max(widest, textPaint.measureText(adapter.getItemText(i)));
        }
        float rowHeight = selectedTextSize * 2.2f;
        int w = (int) Math.ceil(widest + rowHeight) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(rowHeight * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemHeight = (h - getPaddingTop() - getPaddingBottom()) / (float) VISIBLE_ROWS;
        offset = currentPosition * itemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(style.backgroundColor);
        if (itemHeight <= 0) {
            return;
        }
        float centreX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int selected = nearestPosition();
        int first = Math.max(0, (int) Math.floor(offset / itemHeight) - VISIBLE_ROWS / 2 - 1);
        int last = Math.min(count() - 1, (int) Math.ceil(offset / itemHeight) + VISIBLE_ROWS / 2 + 1);
        for (int i = first; i <= last; i++) {
            float rowCentre = centreY + i * itemHeight - offset;
            if (i == selected) {
                textPaint.setTextSize(selectedTextSize);
                textPaint.setColor(style.selectedTextColor);
            } else {
                textPaint.setTextSize(textSize);
                textPaint.setColor(style.textColor);
                float alpha = Math.max(0f, Math.min(1f, style.textAlpha));
                textPaint.setAlpha(Math.round(Color.alpha(style.textColor) * alpha));
            }
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseline = rowCentre - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(adapter.getItemText(i), centreX, baseline, textPaint);
        }
    }
}
