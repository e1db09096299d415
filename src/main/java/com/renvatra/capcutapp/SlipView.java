package com.renvatra.capcutapp;

import kotlin.ranges.RangesKt;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.callbacks.MainListener;
import app.media.SlipListener;
import app.media.TimelineSnapshot;

/**
 * Waveform strip of a song with a draggable window that marks the selected part.
 */
public final class SlipView extends View {

    /**
     * Converts dp to pixels using the current display density.
     */
    public final float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint activeBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint windowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint windowBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint playheadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final android.graphics.RectF windowRect = new android.graphics.RectF();

    /**
     * durationMs and windowMs never drop below 1 through their setters, so timeToX and the touch
     * math never divide by zero.
     */
    public long durationMs = 1;
    public long windowMs = 1;
    public long startMs = 0L;
    /**
     * A negative playMs means no playhead is drawn.
     */
    public long playMs = -1L;
    public float[] peaks;

    public SlipListener listener;

    public SlipView(Context context) {
        this(context, null);
    }

    public SlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(0xFF4A4A50);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        activeBarPaint.setColor(0xFFFFFFFF);
        activeBarPaint.setStrokeCap(Paint.Cap.ROUND);
        windowPaint.setColor(0xFF7B4DDB);
        windowBorderPaint.setColor(0xFFB79BFF);
        windowBorderPaint.setStyle(Paint.Style.STROKE);
        windowBorderPaint.setStrokeWidth(dp(2));
        playheadPaint.setColor(0xFF2EE6C9);
        playheadPaint.setStrokeWidth(dp(2));
        textPaint.setColor(0xFF8E8E93);
        textPaint.setTextSize(dp(12));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float getPad() {
        return dp(8);
    }

    // Maps a time to an x coordinate.
    public final float timeToX(long ms) {
        // Maps a time to an x position inside the 8dp padding on each side. With a width of 1000px
        // at density 1 (984px usable) and a duration of 60000, a time of 30000 maps to 8 + 0.5 ×
        // 984 = 500.
        return getPad() + (ms / (float) durationMs) * (getWidth() - 2 * getPad());
    }

    public final long getDurationMs() { return durationMs; }

    public final void setDurationMs(long v) { durationMs = Math.max(1L, v); invalidate(); }

    public final SlipListener getListener() { return listener; }

    public final void setListener(SlipListener v) { listener = v; }

    public final float[] getPeaks() { return peaks; }

    public final void setPeaks(float[] v) { peaks = v; invalidate(); }

    public final long getPlayMs() { return playMs; }

    public final void setPlayMs(long v) { playMs = v; invalidate(); }

    public final long getStartMs() { return startMs; }

    /**
     * This reads the current durationMs and windowMs, so set those before the start. Changing the
     * window or duration later does not recompute startMs.
     */
    public final void setStartMs(long v) { startMs = RangesKt.coerceIn(v, 0L, Math.max(0L, durationMs - windowMs)); invalidate(); }

    public final long getWindowMs() { return windowMs; }

    public final void setWindowMs(long v) { windowMs = Math.max(1L, v); invalidate(); }

    @Override
    public final void onDraw(android.graphics.Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float midY = h / 2f;

        float left = timeToX(startMs);
        // The window is at least 6dp wide, so a very short window stays visible and can be
        // grabbed.
        float right = Math.max(timeToX(startMs + windowMs), left + dp(6));
        windowRect.set(left, dp(4), right, h - dp(4));
        // The fill is drawn before the bars and the border after them, so the bars sit on top of
        // the fill and under the border.
        canvas.drawRoundRect(windowRect, dp(8), dp(8), windowPaint);

        float[] p = peaks;
        if (p == null || p.length == 0) {
            canvas.drawText("Reading the song…", w / 2f, midY + dp(4), textPaint);
        } else {
            float step = dp(3.5f);
            barPaint.setStrokeWidth(dp(2));
            activeBarPaint.setStrokeWidth(dp(2));
            float x = getPad();
            while (x < w - getPad()) { // Map this bar's x back to a song time to find out which peak belongs here.
                // The bar's fraction of the usable width picks a peak proportionally. With 201
                // peaks, a bar at the middle uses index 100.
                int idx = RangesKt.coerceIn((int) ((x - getPad()) / (w - 2 * getPad()) * (p.length - 1)), 0, p.length - 1);
                // The 0.06 floor keeps silent stretches visible as short bars.
                float amp = Math.max(0.06f, p[idx]);
                float half = amp * (midY - dp(10));
                canvas.drawLine(x, midY - half, x, midY + half, (left <= x && x <= right) ? activeBarPaint : barPaint);
                x += step;
            }
        }

        canvas.drawRoundRect(windowRect, dp(8), dp(8), windowBorderPaint);

        long ms = playMs;
        if (ms >= 0L) {
            float px = timeToX(ms);
            canvas.drawLine(px, 0f, px, h, playheadPaint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is whatever the parent offers; height is 96dp unless the parent's height spec
        // limits it.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                View.resolveSize((int) dp(96), heightMeasureSpec));
    }

    public float downX;
    public long dragStartMs;

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        long ms;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                // The parent is asked not to intercept, so a scrolling container cannot take over
                // a horizontal drag.
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                this.downX = ev.getX();

                float left = timeToX(startMs);
                float right = timeToX(startMs + windowMs);
                if (listener != null) {
                    // Any listener set here must be a MainListener whose owner is a MainActivity,
                    // otherwise this cast throws.
                    MainActivity activity = (MainActivity) ((MainListener) listener).owner;
                    activity.slipSnapshot = activity.takeSnapshot();
                    activity.onSlipDragStart();
                }
                // A press outside the window centres the window on the finger. With a 60000
                // duration, a press at half the usable width and a 10000 window gives a start of
                // 25000.
                if (ev.getX() < left || ev.getX() > right) { // Press outside the window centres the window under the finger.
                    ms = (long) ((ev.getX() - getPad()) / (getWidth() - 2 * getPad()) * durationMs);
                    setStartMs(ms - windowMs / 2);
                    if (listener != null) ((MainListener) listener).onStartChanged(startMs);
                }
                this.dragStartMs = startMs;
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the press point and added to dragStartMs rather than
                // applied step by step, so rounding does not build up during a drag.
                ms = (long) ((ev.getX() - this.downX) / (getWidth() - 2 * getPad()) * durationMs);
                long before = startMs;
                setStartMs(dragStartMs + ms);
                if (startMs != before && listener != null) ((MainListener) listener).onStartChanged(startMs);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    MainActivity activity = (MainActivity) ((MainListener) listener).owner;
                    TimelineSnapshot snapshot = activity.slipSnapshot;
                    activity.slipSnapshot = null;
                    // A change is committed only if the timeline differs from the snapshot taken
                    // at the press, so a tap that moves nothing records nothing.
                    if (snapshot != null && !snapshot.equals(activity.takeSnapshot())) {
                        activity.commitSlipChange(snapshot);
                    }
                    activity.audioPreview.resync();
                }
                return true;
        }
        // Every event is consumed, so the view keeps receiving the whole gesture.
        return true;
    }
}
