// Stand-in for com.github.PhilJay:MPAndroidChart (MarkerView), which the Maven registry does not
// serve. Written from this app's calls only; it is not the library's code.
// A view inflated from a layout that a chart draws next to the highlighted value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {

    private View chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
        measureAndLayout();
    }

    /** The chart this marker is drawn on; it keeps the marker inside the chart's bounds. */
    public void setChartView(View chart) {
        chartView = chart;
    }

    /** Called before each draw with the highlighted entry. Subclasses update their content and
     *  then call super, which measures and lays the marker out at its wrapped size. */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    private void measureAndLayout() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Offset of the marker's top-left corner from the value's point. */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }

    /** getOffset, moved so that the marker stays within the chart when drawn at (posX, posY). */
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        MPPointF result = new MPPointF(offset.x, offset.y);
        if (chartView != null) {
            if (posX + result.x < 0) {
                result.x = -posX;
            } else if (posX + getWidth() + result.x > chartView.getWidth()) {
                result.x = chartView.getWidth() - posX - getWidth();
            }
            if (posY + result.y < 0) {
                result.y = -posY;
            } else if (posY + getHeight() + result.y > chartView.getHeight()) {
                result.y = chartView.getHeight() - posY - getHeight();
            }
        }
        return result;
    }

    /** Draws the marker for the value at (posX, posY), in the chart's coordinates. */
    public void draw(Canvas canvas, float posX, float posY) {
        if (canvas == null) {
            return;
        }
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
