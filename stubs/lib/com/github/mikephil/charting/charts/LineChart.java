// Stand-in for com.github.PhilJay:MPAndroidChart (LineChart), which the Maven registry does not
// serve. Written from this app's calls only; it is not the library's code.
// Draws the LineData's sets as lines with dots, scaled to fit the view, with the x axis labels
// (from the XAxis formatter) along the bottom, each point's value if its set asks for it, and the set
// labels at the top when the legend is enabled. A single tap highlights the entry nearest in x, and
// the marker (if set and enabled) is drawn at it. Gestures are reported to the
// OnChartGestureListener; there is no zoom or pan. The description is never drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's LineChart, this stub draws no y axis labels, no axis lines and no grid
 * lines.
 */
public class LineChart extends View {

    private static final int LINE_COLOR = Color.rgb(0xE5, 0x39, 0x35);

    private final XAxis xAxis = new XAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    /** All entries of all sets, for scaling and for picking the highlighted one. */
    private final List<Entry> entries = new ArrayList<>();
    private LineData data;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private final GestureDetector gestureDetector;

    private MarkerView marker;
    private boolean drawMarkers = true;
    private Highlight highlight;
    private OnChartGestureListener onChartGestureListener;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        // Every set is drawn in this one fixed color, while the library colors each data set by
        // that set's own color settings, which this stub does not have.
        linePaint.setColor(LINE_COLOR);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(LINE_COLOR);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                OnChartGestureListener l = onChartGestureListener;
                if (l != null) {
                    l.onChartGestureStart(e, ChartTouchListener.ChartGesture.SINGLE_TAP);
                    l.onChartSingleTapped(e);
                }
                highlightNearest(e.getX());
                if (l != null) {
                    l.onChartGestureEnd(e, ChartTouchListener.ChartGesture.SINGLE_TAP);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                OnChartGestureListener l = onChartGestureListener;
                if (l != null) {
                    l.onChartGestureStart(e, ChartTouchListener.ChartGesture.DOUBLE_TAP);
                    l.onChartDoubleTapped(e);
                    l.onChartGestureEnd(e, ChartTouchListener.ChartGesture.DOUBLE_TAP);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                OnChartGestureListener l = onChartGestureListener;
                if (l != null) {
                    l.onChartGestureStart(e, ChartTouchListener.ChartGesture.LONG_PRESS);
                    l.onChartLongPressed(e);
                    l.onChartGestureEnd(e, ChartTouchListener.ChartGesture.LONG_PRESS);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                OnChartGestureListener l = onChartGestureListener;
                if (l != null) {
                    l.onChartGestureStart(e2, ChartTouchListener.ChartGesture.FLING);
                    l.onChartFling(e1, e2, velocityX, velocityY);
                    l.onChartGestureEnd(e2, ChartTouchListener.ChartGesture.FLING);
                }
                return true;
            }
        });
    }

    public LineData getData() {
        return data;
    }

    /** Replaces the plotted lines and clears the highlight. */
    public void setData(LineData data) {
        this.data = data;
        entries.clear();
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                entries.addAll(set.getEntries());
            }
        }
        highlight = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
        if (marker != null) {
            marker.setChartView(this);
        }
        invalidate();
    }

    public boolean isDrawMarkersEnabled() {
        return drawMarkers;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
        invalidate();
    }

    /** True when a value is highlighted. */
    public boolean valuesToHighlight() {
        return highlight != null;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return onChartGestureListener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        onChartGestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void highlightNearest(float touchX) {
        Entry nearest = null;
        float best = Float.MAX_VALUE;
        for (Entry e : entries) {
            float d = Math.abs(pixelX(e.getX()) - touchX);
            if (d < best) {
                best = d;
                nearest = e;
            }
        }
        // A tap here always replaces the highlight, while the library clears it when the tapped
        // value is already highlighted.
        highlight = nearest == null ? null : new Highlight(nearest.getX(), nearest.getY());
        invalidate();
    }

    // ---- scaling entries into the view ----

    private float inset() {
        return 16 * density;
    }

    /** Room under the plot for the x axis labels. */
    private float labelSpace() {
        return xAxis.getValueFormatter() == null ? 0 : textPaint.getTextSize() + 4 * density;
    }

    private float minX() {
        float m = Float.MAX_VALUE;
        for (Entry e : entries) m = Math.min(m, e.getX());
        return m;
    }

    private float maxX() {
        float m = -Float.MAX_VALUE;
        for (Entry e : entries) m = Math.max(m, e.getX());
        return m;
    }

    private float minY() {
        float m = Float.MAX_VALUE;
        for (Entry e : entries) m = Math.min(m, e.getY());
        return m;
    }

    private float maxY() {
        float m = -Float.MAX_VALUE;
        for (Entry e : entries) m = Math.max(m, e.getY());
        return m;
    }

    private float pixelX(float x) {
        float left = getPaddingLeft() + inset();
        float right = getWidth() - getPaddingRight() - inset();
        float min = minX();
        float max = maxX();
        if (max <= min) {
            return (left + right) / 2f;
        }
        return left + (x - min) / (max - min) * (right - left);
    }

    private float pixelY(float y) {
        float top = getPaddingTop() + inset();
        float bottom = getHeight() - getPaddingBottom() - inset() - labelSpace();
        float min = minY();
        float max = maxY();
        if (max <= min) {
            return (top + bottom) / 2f;
        }
        return bottom - (y - min) / (max - min) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no entries this stub draws nothing, while the library writes its no-data text in
        // the view.
        if (entries.isEmpty()) {
            return;
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> points = set.getEntries();
            path.reset();
            for (int i = 0; i < points.size(); i++) {
                Entry e = points.get(i);
                if (i == 0) {
                    path.moveTo(pixelX(e.getX()), pixelY(e.getY()));
                } else {
                    path.lineTo(pixelX(e.getX()), pixelY(e.getY()));
                }
            }
            canvas.drawPath(path, linePaint);
            for (Entry e : points) {
                canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), 3 * density, dotPaint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(String.valueOf(e.getY()), pixelX(e.getX()), pixelY(e.getY()) - 6 * density, textPaint);
                }
            }
        }
        IndexAxisValueFormatter formatter = xAxis.getValueFormatter();
        if (formatter != null) {
            float step = Math.max(xAxis.getGranularity(), 1e-3f);
            float baseline = getHeight() - getPaddingBottom() - inset();
            float lastRight = -Float.MAX_VALUE;
            for (float x = (float) Math.ceil(minX() / step) * step; x <= maxX(); x += step) {
                String label = formatter.getFormattedValue(x);
                float px = pixelX(x);
                float half = textPaint.measureText(label) / 2f;
                // Skip a label that would overlap the previous one.
                if (px - half > lastRight) {
                    canvas.drawText(label, px, baseline, textPaint);
                    lastRight = px + half + 4 * density;
                }
            }
        }
        if (legend.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            float y = getPaddingTop() + textPaint.getTextSize();
            for (LineDataSet set : data.getDataSets()) {
                if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                    canvas.drawText(set.getLabel(), getPaddingLeft(), y, textPaint);
                    y += textPaint.getTextSize() + 2 * density;
                }
            }
        }
        if (highlight != null && drawMarkers && marker != null) {
            for (Entry e : entries) {
                // The marker is matched by x alone, so it is shown for the first entry at that x
                // in any set, while the library's Highlight also holds the index of the data set.
                if (e.getX() == highlight.getX()) {
                    marker.refreshContent(e, highlight);
                    marker.draw(canvas, pixelX(e.getX()), pixelY(e.getY()));
                    break;
                }
            }
        }
    }
}
