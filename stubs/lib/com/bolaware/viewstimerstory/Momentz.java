// Stand-in for com.github.bolaware:momentz (Momentz), which the Maven registry does not serve.
// Written from this app's calls only; it is not the library's code.
// Fills the container with the pages' views, one at a time, under a row of progress bars (one per
// page). Each page stays for its duration, then the next one is shown; after the last one the
// callback's done() runs. Tapping the left third goes back a page, the rest skips forward.
package com.bolaware.viewstimerstory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class Momentz extends FrameLayout {

    private static final long TICK_MS = 50;
    private static final int PROGRESS_MAX = 1000;

    private final List<MomentzView> pages;
    private final MomentzCallback callback;
    private final FrameLayout content;
    private final List<ProgressBar> bars = new ArrayList<>();
    private final ProgressBar loader;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int index = -1;
    private long elapsedMs = 0;
    private long lastTick = 0;
    private boolean paused = false;
    private boolean running = false;
    private boolean finished = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            if (!paused) {
                elapsedMs += now - lastTick;
            }
            lastTick = now;
            long total = pages.get(index).durationInSeconds * 1000L;
            bars.get(index).setProgress(total <= 0 ? PROGRESS_MAX
                    : (int) Math.min(PROGRESS_MAX, elapsedMs * PROGRESS_MAX / total));
            if (!paused && elapsedMs >= total) {
                next();
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public Momentz(Context context, List<MomentzView> pages, ViewGroup container,
            MomentzCallback callback, int progressDrawable) {
        super(context);
        this.pages = new ArrayList<>(pages);
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;

        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout barRow = new LinearLayout(context);
        barRow.setOrientation(LinearLayout.HORIZONTAL);
        int pad = Math.round(8 * density);
        barRow.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < this.pages.size(); i++) {
            ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(PROGRESS_MAX);
            if (progressDrawable != 0) {
                Drawable d = context.getDrawable(progressDrawable);
                if (d != null) {
                    bar.setProgressDrawable(d);
                }
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Math.round(3 * density), 1f);
            lp.setMargins(Math.round(2 * density), 0, Math.round(2 * density), 0);
            barRow.addView(bar, lp);
            bars.add(bar);
        }
        addView(barRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        loader = new ProgressBar(context);
        loader.setVisibility(GONE);
        addView(loader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the first page and starts its timer; with no pages, done() runs at once (posted). */
    public void start() {
        if (pages.isEmpty()) {
            finish();
            return;
        }
        running = true;
        show(0);
    }

    /** Stops the timer of the current page; withLoader also shows a spinner until resume(). */
    public void pause(boolean withLoader) {
        paused = true;
        loader.setVisibility(withLoader ? VISIBLE : GONE);
    }

    /** Restarts the timer of the current page where it stopped. */
    public void resume() {
        paused = false;
        loader.setVisibility(GONE);
    }

    /** Sets how long the page at index stays (in seconds) and resumes the timer. */
    public void editDurationAndResume(int index, int newDurationInSeconds) {
        if (index >= 0 && index < pages.size()) {
            pages.get(index).durationInSeconds = newDurationInSeconds;
        }
        resume();
    }

    private void show(int newIndex) {
        handler.removeCallbacks(tick);
        index = newIndex;
        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setProgress(i < index ? PROGRESS_MAX : 0);
        }
        View view = pages.get(index).view;
        content.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        elapsedMs = 0;
        lastTick = SystemClock.uptimeMillis();
        resume();
        // The callback may pause straight away (e.g. while media loads).
        callback.onNextCalled(view, this, index);
        handler.postDelayed(tick, TICK_MS);
    }

    private void next() {
        if (index + 1 < pages.size()) {
            show(index + 1);
        } else {
            bars.get(index).setProgress(PROGRESS_MAX);
            finish();
        }
    }

    private void finish() {
        running = false;
        handler.removeCallbacks(tick);
        if (!finished) {
            finished = true;
            handler.post(callback::done);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!running) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (event.getX() < getWidth() / 3f) {
                show(Math.max(0, index - 1));
            } else {
                next();
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        handler.removeCallbacks(tick);
    }
}
