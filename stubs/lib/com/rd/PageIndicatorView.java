// Stand-in for com.romandanylyk:pageindicatorview (com.rd.PageIndicatorView), which the Maven
// registry does not serve. Written from this app's calls only; it is not the library's code.
// A row of count dots, centred, with the selected one drawn opaque and the others faded.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int UNSELECTED_COLOR = 0x66FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count = 3;
    private int selection = 0;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    public int getCount() {
        return count;
    }

    /** Sets the number of dots; a selection past the last dot moves to the last one. */
    public void setCount(int count) {
        this.count = Math.max(0, count);
        if (selection >= this.count) {
            selection = Math.max(0, this.count - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    /** Highlights the dot at the position (clamped to the dots there are). */
    public void setSelection(int position) {
        selection = Math.max(0, Math.min(position, count - 1));
        invalidate();
    }

    public int getSelected() {
        return getSelection();
    }

    /** Same as setSelection (the page indicator's int overload, not View.setSelected(boolean)). */
    public void setSelected(int position) {
        setSelection(position);
    }

    private float contentWidth() {
        return count <= 0 ? 0 : count * 2 * radius + (count - 1) * spacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) Math.ceil(contentWidth()) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? SELECTED_COLOR : UNSELECTED_COLOR);
            float cx = left + radius + i * (2 * radius + spacing);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
