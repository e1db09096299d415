/*
 * Draws and edits a horizontal media timeline: a time ruler, one row of back-to-back video clips,
 * stacked rows of overlay clips and of audio clips, and buttons for adding media. The playhead is
 * fixed at the horizontal centre, and timeToX maps a millisecond time to a pixel through
 * positionMs and the zoom factor pixelsPerMs, so scrolling changes positionMs and zooming changes
 * pixelsPerMs. Touches go through onTouchEvent, which either starts a handle or body drag tracked
 * by dragMode and applied by applyDrag, or hands the event to the scale and gesture detectors for
 * scrolling, flinging and taps. Edits are written straight into the Clip and AudioClip objects
 * held in clips and audioClips, and results are reported to the listener, which is always cast to
 * MainActivity.
 */
package com.renvatra.capcutapp;

import kotlin.jvm.internal.DefaultConstructorMarker;

import androidx.core.content.ContextCompat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import animation.ZoomEndListener;

import app.dispatch.DispatchRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.media.AddTarget;
import app.media.AudioClip;
import app.media.Clip;
import app.media.GestureListener;
import app.media.ScaleListener;
import app.media.ThumbnailLoader5;
import app.media.IdGenerator;
import app.media.TimelineListener;
import app.media.TimelineSnapshot;
import app.media.ViewUpdateTask;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import scroll.EdgeScrollTask;

import zoom.ZoomUpdateListener;

public final class TimelineView extends View {
    /**
     * Fill colours for non-overlay audio clips, chosen by lane index modulo the array length, so
     * lanes 0 and 5 share a colour; effect clips use a separate fixed colour instead.
     */
    public static final int[] DARK_COLORS = {Color.parseColor("#1B6B5C"), Color.parseColor("#5A3D9E"), Color.parseColor("#8C5A1C"), Color.parseColor("#1F5694"), Color.parseColor("#8A2C58")};
    /**
     * Waveform bar colours paired by index with DARK_COLORS, so each lane gets a dark body with
     * lighter bars over it; both arrays must stay the same length because onDraw indexes both with
     * one value.
     */
    public static final int[] LIGHT_COLORS = {Color.parseColor("#49B8A2"), Color.parseColor("#9C82E0"), Color.parseColor("#D9A05A"), Color.parseColor("#6AA2E6"), Color.parseColor("#E07BAA")};
    public final Paint addButtonPaint;
    public final Paint addTextPaint;
    public final Paint audioLabelPaint;
    /**
     * Overlay clips (isVideo true) and audio clips (isVideo false) share this one list; its
     * indices are what selectedAudio, dragIndex and the listener calls refer to, and later entries
     * are drawn over earlier ones and win in onTap.
     */
    public List audioClips;
    public final Paint slipBarPaint;
    public final Paint bitmapPaint;
    public final Drawable mutedIcon;
    public final Paint boldTextPaint;
    public final Path clipPath;
    public final float clipCorner;
    /**
     * Video clips laid end to end from time 0 in list order; their timeline positions are never
     * stored but rebuilt from durations by buildClipOffsets.
     */
    public List clips;
    public final Paint playheadPaint;
    public final Paint dragGhostPaint;
    /**
     * Index into clips for modes 3 and 4, into audioClips for modes 5 to 9; reset to -1 when a
     * drag ends.
     */
    public int dragIndex;
    // 0 idle, 1 scroll, 3/4 trim video start/end, 5/6 trim audio start/end, 7 move audio, 8 waiting for long press, 9 slip
    public int dragMode;
    /**
     * Timeline time under the finger at ACTION_DOWN; applyDrag measures every drag as the time now
     * under the finger minus this value.
     */
    public long dragStartMs;
    /**
     * Taken when a drag begins: for video trims the clip's startMs, for audio drags its
     * timelineStartMs. applyDrag adds the drag delta to these stored values rather than to the
     * live ones, so repeated moves do not build on each other.
     */
    public long dragStartIn;
    /**
     * For video trims the clip's endMs at drag start; for audio drags its sourceStartMs.
     */
    public long dragStartOut;
    /**
     * Audio drags only: sourceEndMs at drag start.
     */
    public long dragStartEnd;
    /**
     * True while the edge-scroll task has been posted; stops it being posted again on every move
     * and is cleared on release.
     */
    public boolean edgeScrolling;
    public final float audioHeight;
    public final Paint cutZonePaint;
    /**
     * When true, onDraw shades the part of the lanes that lies after the end of the video row.
     */
    public boolean showCutZone;
    public final Paint cutLinePaint;
    public final Paint cutTextPaint;
    public final Paint emptyHintPaint;
    public final RectF tmpRect;
    public final Paint fillPaint;
    /**
     * Passed inverted as the last argument of every thumbnail request in onDraw.
     */
    public boolean scrubbing;
    public final Paint plusPaint;
    public final Paint handlePaint;
    public final float handleWidth;
    public final Paint selectionPaint;
    /**
     * Cleared on each ACTION_DOWN and on release; when it is true at release and no fling is
     * running, onTouchEvent reports the end of a scroll.
     */
    public boolean hasMoved;
    public final Paint rulerTextPaint;
    public float downX;
    public float downY;
    /**
     * When on, pressing the body of a selected non-overlay audio clip starts a slip (mode 9)
     * instead of a move, and onDraw shows the whole source behind the clip.
     */
    public boolean slipMode;
    public final Paint slipFillPaint;
    public final Paint slipStrokePaint;
    /**
     * onDraw asks this loader for frames on every pass; onDetachedFromWindow stops its worker and
     * empties its memory cache.
     */
    public final ThumbnailLoader5 thumbCache;
    public final Paint muteButtonPaint;
    public final Paint tickPaint;
    public long lastTapTime;
    public final Drawable soundIcon;
    public float touchX;
    /**
     * While true, onTouchEvent swallows every event of the current gesture; up or cancel clears
     * it, and a new ACTION_DOWN clears it and is then handled normally.
     */
    public boolean consumeTouch;
    public final Paint videoLanePaint;
    public final Paint waveformPaint;
    public final OverScroller scroller;
    /**
     * Lane of the dragged audio clip at touch down, used for the ghost outline during a move and
     * to put the clip back when a move turns out to be a tap.
     */
    public int originalLane;
    public final Rect srcRect;
    public float touchY;
    /**
     * Set on ACTION_DOWN and cleared when a drag or other gesture ends.
     */
    public boolean touching;
    /**
     * Height of the ruler strip; the video row starts here, so it is also the video row's top
     * edge.
     */
    public final float rulerTop;
    public final float overlayHeight;
    public final Paint bandPaint;
    public final Paint muteLabelPaint;
    public boolean scrolling;
    /** The finger scrolls the timeline (set by GestureListener, cleared on release). */
    public boolean isUserScrolling;
    /** A fling is coasting (set by GestureListener, cleared when computeScroll ends it). */
    public boolean isFlinging;
    public final Paint shadowPaint;
    /**
     * Timeline time drawn under the centre line; setPosition is the only setter shown.
     */
    public long positionMs;
    public boolean muted;
    /**
     * Index into clips of the selected video clip, or -1; only that clip gets trim handles and can
     * start a video trim.
     */
    public int selectedVideo;
    public int selectedAudio;
    public final Paint gripPaint;
    public final ScaleGestureDetector scaleDetector;
    public final float laneGap;
    public final float maxZoom;
    public final GestureDetector gestureDetector;
    public final float minZoom;
    public final DispatchRunnable longPressRunnable;
    public final float videoLaneHeight;
    public final EdgeScrollTask edgeScrollRunnable;
    /**
     * Zoom in pixels per millisecond; starts at 56dp per second and is animated toward values
     * passed through coerceIn with minZoom (4dp per second) and maxZoom (600dp per second).
     */
    public float pixelsPerMs;
    public final float buttonSize;
    /**
     * Running zoom animation, cancelled before a new one starts so two animators never write
     * pixelsPerMs at once.
     */
    public ValueAnimator zoomAnimator;
    public TimelineListener listener;

    /**
     * Passes 2 as the mask, which makes the next constructor drop the attribute set.
     */
    public TimelineView(Context context) {
        this(context, null, 2, null);
    }

    /**
     * When bit 2 of mask is set the attribute set is replaced by null; marker is not read.
     */
    public TimelineView(Context context, AttributeSet set, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : set);
    }

    public TimelineView(Context context, AttributeSet set) {
        super(context, set);

        // Both lists start as the same empty list; setClips and setAudioClips replace the lists
        // rather than adding to them.
        List list = CollectionsKt.emptyList();
        this.clips = list;
        this.audioClips = list;
        this.selectedVideo = -1;
        this.selectedAudio = -1;
        this.showCutZone = true;

        // Initial zoom of 56dp per second; at density 2.0 this is 112px per 1000ms, so pixelsPerMs
        // is 0.112.
        this.pixelsPerMs = dp(56.0f) / 1000.0f;

        this.minZoom = dp(4.0f) / 1000.0f;

        this.maxZoom = dp(600.0f) / 1000.0f;

        this.rulerTop = dp(28.0f);

        this.videoLaneHeight = dp(54.0f);

        this.audioHeight = dp(30.0f);

        this.overlayHeight = dp(40.0f);

        this.laneGap = dp(6.0f);

        this.handleWidth = dp(14.0f);

        this.buttonSize = dp(42.0f);

        this.clipCorner = dp(6.0f);

        // The loader gets a ViewUpdateTask bound to this view and a size equal to the video lane
        // height, which is also the width of each square thumbnail tile drawn by onDraw.
        ViewUpdateTask updateTask = new ViewUpdateTask(this, 2);
        this.thumbCache = new ThumbnailLoader5(context, (int) this.videoLaneHeight, updateTask);

        this.soundIcon = ContextCompat.getDrawable(context, R.drawable.ic_sound);

        this.mutedIcon = ContextCompat.getDrawable(context, R.drawable.ic_muted);
        Paint rulerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rulerTextPaint.setColor(Color.parseColor("#8E8E93"));
        rulerTextPaint.setTextSize(dp(10.0f));

        this.rulerTextPaint = rulerTextPaint;
        Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.parseColor("#55555A"));

        this.tickPaint = tickPaint;
        Paint videoLanePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        videoLanePaint.setColor(Color.parseColor("#2A2A2A"));

        this.videoLanePaint = videoLanePaint;
        // FILTER_BITMAP_FLAG smooths thumbnails scaled into their tiles; the other paints are
        // anti-aliased.
        this.bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setColor(Color.WHITE);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(dp(2.0f));

        this.selectionPaint = selectionPaint;
        Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.WHITE);

        this.handlePaint = handlePaint;
        Paint gripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gripPaint.setColor(Color.parseColor("#1A1A1A"));
        gripPaint.setStrokeWidth(dp(2.0f));
        gripPaint.setStrokeCap(Paint.Cap.ROUND);

        this.gripPaint = gripPaint;
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.parseColor("#99000000"));

        this.shadowPaint = shadowPaint;
        Paint boldTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boldTextPaint.setColor(Color.WHITE);
        boldTextPaint.setTextSize(dp(10.0f));
        boldTextPaint.setFakeBoldText(true);

        this.boldTextPaint = boldTextPaint;
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint waveformPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        waveformPaint.setStrokeWidth(dp(2.0f));
        waveformPaint.setStrokeCap(Paint.Cap.ROUND);

        this.waveformPaint = waveformPaint;
        Paint audioLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        audioLabelPaint.setColor(Color.WHITE);
        audioLabelPaint.setTextSize(dp(10.5f));

        this.audioLabelPaint = audioLabelPaint;
        Paint addButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        addButtonPaint.setColor(Color.parseColor("#1E1E1E"));

        this.addButtonPaint = addButtonPaint;
        Paint addTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        addTextPaint.setColor(Color.parseColor("#B0B0B0"));
        addTextPaint.setTextSize(dp(11.0f));

        this.addTextPaint = addTextPaint;
        Paint playheadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playheadPaint.setColor(Color.WHITE);
        playheadPaint.setStrokeWidth(dp(2.0f));

        this.playheadPaint = playheadPaint;
        Paint bandPaint = new Paint();
        bandPaint.setColor(Color.BLACK);

        this.bandPaint = bandPaint;
        Paint plusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        plusPaint.setColor(Color.BLACK);
        plusPaint.setStrokeWidth(dp(2.5f));
        plusPaint.setStrokeCap(Paint.Cap.ROUND);

        this.plusPaint = plusPaint;
        Paint muteButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        muteButtonPaint.setColor(Color.parseColor("#262626"));

        this.muteButtonPaint = muteButtonPaint;
        Paint muteLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        muteLabelPaint.setColor(Color.parseColor("#B0B0B0"));
        muteLabelPaint.setTextSize(dp(9.0f));
        muteLabelPaint.setTextAlign(Paint.Align.CENTER);

        this.muteLabelPaint = muteLabelPaint;
        Paint emptyHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        emptyHintPaint.setColor(Color.parseColor("#6E6E73"));
        emptyHintPaint.setTextSize(dp(12.0f));

        this.emptyHintPaint = emptyHintPaint;
        Paint dragGhostPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dragGhostPaint.setColor(Color.parseColor("#66FFFFFF"));
        dragGhostPaint.setStyle(Paint.Style.STROKE);
        dragGhostPaint.setStrokeWidth(dp(1.5f));

        this.dragGhostPaint = dragGhostPaint;
        Paint cutZonePaint = new Paint();
        cutZonePaint.setColor(Color.parseColor("#99000000"));

        this.cutZonePaint = cutZonePaint;
        Paint cutLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cutLinePaint.setColor(Color.parseColor("#FF6B6B"));
        cutLinePaint.setStrokeWidth(dp(1.5f));
        cutLinePaint.setPathEffect(new DashPathEffect(new float[]{dp(4.0f), dp(3.0f)}, 0.0f));

        this.cutLinePaint = cutLinePaint;
        Paint cutTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cutTextPaint.setColor(Color.parseColor("#FF8A8A"));
        cutTextPaint.setTextSize(dp(10.0f));

        this.cutTextPaint = cutTextPaint;
        Paint slipFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        slipFillPaint.setColor(Color.parseColor("#3A2E5C"));

        this.slipFillPaint = slipFillPaint;
        Paint slipStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        slipStrokePaint.setColor(Color.parseColor("#9C82E0"));
        slipStrokePaint.setStyle(Paint.Style.STROKE);
        slipStrokePaint.setStrokeWidth(dp(1.5f));
        slipStrokePaint.setPathEffect(new DashPathEffect(new float[]{dp(5.0f), dp(4.0f)}, 0.0f));

        this.slipStrokePaint = slipStrokePaint;
        Paint slipBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        slipBarPaint.setColor(Color.parseColor("#6E5AA8"));
        slipBarPaint.setStrokeWidth(dp(2.0f));
        slipBarPaint.setStrokeCap(Paint.Cap.ROUND);

        this.slipBarPaint = slipBarPaint;

        this.tmpRect = new RectF();

        this.srcRect = new Rect();

        this.clipPath = new Path();

        this.dragIndex = -1;

        this.lastTapTime = Long.MIN_VALUE;
        this.scroller = new OverScroller(context);

        // Scrolling, flinging and taps are handled by GestureListener and pinch zoom by
        // ScaleListener; onTouchEvent feeds them only when no edit drag is active.
        this.gestureDetector = new GestureDetector(context, new GestureListener(this));

        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, 1));
        // Posted with a 420ms delay when a press lands on the body of a selected audio clip
        // outside slip mode, and removed when the finger moves past 8dp or the gesture ends.
        this.longPressRunnable = new DispatchRunnable(this, 15);

        // Posted on the animation frame when a drag reaches within getEdgeZone of either side;
        // removed on release or cancel.
        this.edgeScrollRunnable = new EdgeScrollTask(this, 12);
    }

    /**
     * Static access to the private edge-zone width for code outside the class.
     */
    public static final float edgeZoneOf(TimelineView view) {
        return view.getEdgeZone();
    }

    // Single tap: add button, mute button, video lane, add audio / overlay buttons, then audio clips.
    public static final void onTap(TimelineView view, float x, float y) {
        // Hit tests run in a fixed order and the first match returns, so the add button wins over
        // a clip lying under it. The add button gets 6dp of slack on every side, the smaller
        // buttons 4dp.
        RectF addRect = new RectF();
        view.getAddButtonRect(addRect);
        if (x >= addRect.left - view.dp(6.0f) && x <= view.dp(6.0f) + addRect.right
                && y >= addRect.top - view.dp(6.0f) && y <= view.dp(6.0f) + addRect.bottom) {
            TimelineListener listener = view.listener;
            if (listener != null) {
                ((MainActivity) listener).openPicker(AddTarget.ADD);
            }
            return;
        }
        // The mute button is tested only when there is at least one video clip, the same condition
        // under which onDraw draws it.
        if (!view.clips.isEmpty()) {
            RectF muteRect = new RectF();
            view.getMuteButtonRect(muteRect);
            muteRect.inset(-view.dp(4.0f), -view.dp(4.0f));
            if (muteRect.contains(x, y)) {
                TimelineListener listener = view.listener;
                if (listener != null) {
                    MainActivity activity = (MainActivity) listener;
                    // Flips the activity's checkbox based on the activity's own flag; this view's
                    // muted field changes only through setMuted.
                    activity.muteOriginal.setChecked(!activity.originalMuted);
                }
                return;
            }
        }
        // Inverts timeToX to get the time under the tap. Example: width 1000, positionMs 5000,
        // pixelsPerMs 0.1 and x 700 give 5000 + 200 / 0.1 = 7000ms.
        long timeMs = view.positionMs + (long) ((x - view.getWidth() / 2.0f) / view.pixelsPerMs);
        float rulerTop = view.rulerTop;
        // The video row spans rulerTop to rulerTop + videoLaneHeight with 4dp of slack. A tap
        // there selects the clip whose half-open range [start, end) holds the time, so a tap
        // exactly on a boundary picks the later clip, and a tap past all clips clears the
        // selection.
        if (y >= rulerTop - view.dp(4.0f) && y <= view.dp(4.0f) + (rulerTop + view.videoLaneHeight)) {
            Pair offsets = view.buildClipOffsets();
            long[] starts = (long[]) offsets.getFirst();
            long[] ends = (long[]) offsets.getSecond();
            int size = view.clips.size();
            for (int i = 0; i < size; i++) {
                if (timeMs >= starts[i] && timeMs < ends[i]) {
                    TimelineListener listener = view.listener;
                    if (listener != null) {
                        ((MainActivity) listener).selectVideo(i);
                    }
                    return;
                }
            }
            TimelineListener listener = view.listener;
            if (listener != null) {
                ((MainActivity) listener).selectVideo(-1);
            }
            return;
        }
        // Below the video row only the add buttons and audio clips can match; a y between the
        // row's slack and getLanesTop falls through to clearing the video selection.
        if (y >= view.getLanesTop() - view.dp(4.0f)) {
            RectF audioRect = new RectF();
            view.getAddAudioRect(audioRect);
            audioRect.inset(-view.dp(4.0f), -view.dp(4.0f));
            if (audioRect.contains(x, y)) {
                TimelineListener listener = view.listener;
                if (listener != null) {
                    ((MainActivity) listener).pickAudio(false);
                }
                return;
            }
            RectF overlayRect = new RectF();
            view.getAddOverlayRect(overlayRect);
            overlayRect.inset(-view.dp(4.0f), -view.dp(4.0f));
            if (overlayRect.contains(x, y)) {
                TimelineListener listener = view.listener;
                if (listener != null) {
                    ((MainActivity) listener).openPicker(AddTarget.OVERLAY);
                }
                return;
            }
            // Walks from the last clip back, because onDraw paints clips in list order and the
            // last one painted is on top where clips overlap.
            for (int i = view.audioClips.size() - 1; i >= 0; i--) {
                AudioClip audioClip = (AudioClip) view.audioClips.get(i);
                float clipTop = view.getClipTop(audioClip);
                if (y >= clipTop - view.dp(3.0f)
                        && y <= view.dp(3.0f) + (view.getClipHeight(audioClip) + clipTop)
                        && timeMs >= audioClip.timelineStartMs && timeMs < audioClip.getTimelineEndMs()) {
                    TimelineListener listener = view.listener;
                    if (listener != null) {
                        ((MainActivity) listener).selectAudio(i);
                    }
                    return;
                }
            }
        }
        // Nothing matched: clears the video selection.
        TimelineListener listener = view.listener;
        if (listener != null) {
            ((MainActivity) listener).selectVideo(-1);
        }
    }

    /**
     * Width of the strip at each side of the view where a drag starts the edge-scroll task.
     */
    private final float getEdgeZone() {
        return dp(56.0f);
    }

    /**
     * Top of the first overlay lane, 12dp below the video row; getClipTop, getAddAudioRect and
     * onMeasure all measure lane positions from here.
     */
    private final float getLanesTop() {
        return this.rulerTop + this.videoLaneHeight + dp(12.0f);
    }

    /**
     * Places the add-audio button in its own row below every overlay lane and every audio lane,
     * starting at the x of time 0 so it scrolls with the timeline. Overlay lanes are counted by
     * getOverlayLaneCount and audio lanes by getAudioLaneCount. Example: two overlay lanes and one
     * audio lane put its top at lanesTop + 2 × (overlayHeight + laneGap) + 1 × (audioHeight +
     * laneGap).
     */
    public final void getAddAudioRect(RectF rect) {
        float left = timeToX(0L);
        int audioLaneCount = getAudioLaneCount();
        int overlayLaneCount = getOverlayLaneCount();
        float lanesTop = getLanesTop();
        float y = (this.laneGap + this.audioHeight) * audioLaneCount + ((this.overlayHeight + this.laneGap) * overlayLaneCount + lanesTop);
        float textRight = this.addTextPaint.measureText("+  Add audio") + left;

        // Width is the label width plus 28dp, leaving 14dp each side for the text that onDraw
        // starts at left + 14dp.
        rect.set(left, y, dp(28.0f) + textRight, this.audioHeight + y);
    }

    /**
     * Steps the OverScroller only while scrolling is true. While it runs, its x divided by
     * pixelsPerMs becomes the new position and the listener hears each step, so the scroller's
     * positions must be in pixels at the current zoom; when it stops, scrolling is cleared and the
     * end is reported exactly once.
     */
    @Override
    public final void computeScroll() {
        if (!this.scrolling) {
            return;
        }
        if (this.scroller.computeScrollOffset()) {
            setPosition((long) (((float) this.scroller.getCurrX()) / this.pixelsPerMs));
            TimelineListener timelineListener = this.listener;
            if (timelineListener != null) {
                ((MainActivity) timelineListener).onTimelineScroll(this.positionMs);
            }
            postInvalidateOnAnimation();
        } else {
            this.scrolling = false;
            this.isFlinging = false;
            TimelineListener timelineListener = this.listener;
            if (timelineListener != null) {
                ((MainActivity) timelineListener).onTimelineScrollEnd(this.positionMs);
            }
        }
    }

    /**
     * Places the square add button 18dp after the end of the video row, centred on the row, but
     * never further right than its own width plus 12dp from the view's right edge, so it stays on
     * screen for long projects. Example at density 2.0: width 1000, size 84 and video end at x
     * 2000 give min(2036, 976 − 84) = 892.
     */
    public final void getAddButtonRect(RectF rect) {
        float maxRight = ((float) getWidth()) - dp(12.0f);
        float size = this.buttonSize;
        float videoEndX = timeToX(getVideoTotalMs());
        float left = Math.min(dp(18.0f) + videoEndX, maxRight - size);
        float centerY = this.videoLaneHeight / 2.0f + this.rulerTop;
        float half = size / 2.0f;
        rect.set(left, centerY - half, size + left, half + centerY);
    }

    /**
     * Reuses rect: it is first filled with the add-audio rect, then replaced by the overlay button
     * 8dp to its right in the same row, with 14dp text padding on each side.
     */
    public final void getAddOverlayRect(RectF rect) {
        getAddAudioRect(rect);
        float left = dp(8.0f) + rect.right;
        float top = rect.top;
        float right = this.addTextPaint.measureText("+  Overlay") + left;
        rect.set(left, top, dp(28.0f) + right, rect.bottom);
    }

    /**
     * Writes the current finger position into the dragged clip according to dragMode. delta is the
     * time under the finger now minus the time under it at touch down, so with pixelsPerMs 0.1 a
     * 50px move right is +500ms at any scroll position; if positionMs changes while the finger is
     * still, delta changes by the same amount, which lets edge scrolling keep extending a drag.
     */
    public final void applyDrag() {
        long delta = this.positionMs + ((long) ((this.touchX - (((float) getWidth()) / 2.0f)) / this.pixelsPerMs)) - this.dragStartMs;
        switch (this.dragMode) {
            case 3: {
                // Left trim of a video clip: the candidate in point is the stored in point plus
                // delta, passed to coerceIn with 0 and the current out point minus 100ms, and the
                // resulting startMs is reported through onVideoTrim.
                Clip clip = (Clip) CollectionsKt.getOrNull(this.clips, this.dragIndex);
                if (clip != null) {
                    long startMs = clip.startMs = RangesKt.coerceIn(this.dragStartIn + delta, 0L, clip.endMs - 100L);
                    TimelineListener timelineListener = this.listener;
                    if (timelineListener != null) {
                        ((MainActivity) timelineListener).onVideoTrim(this.dragIndex, startMs);
                    }
                }
                break;
            }
            case 4: {
                // Right trim mirrors the left: the out point moves by delta with startMs + 100 and
                // the clip's durationMs passed alongside, and the new endMs goes to the same
                // onVideoTrim call.
                Clip clip = (Clip) CollectionsKt.getOrNull(this.clips, this.dragIndex);
                if (clip != null) {
                    long endMs = clip.endMs = RangesKt.coerceIn(this.dragStartOut + delta, clip.startMs + 100L, clip.durationMs);
                    TimelineListener timelineListener = this.listener;
                    if (timelineListener != null) {
                        ((MainActivity) timelineListener).onVideoTrim(this.dragIndex, endMs);
                    }
                }
                break;
            }
            case 5: {
                AudioClip audioClip = (AudioClip) CollectionsKt.getOrNull(this.audioClips, this.dragIndex);
                if (audioClip != null) {
                    // Left trim of an audio clip moves source start and timeline start together,
                    // timelineStartMs = new sourceStartMs − dragStartOut + dragStartIn, so the
                    // sound under the trimmed edge stays at the same timeline time. Example:
                    // timeline 5000, source 2000, delta 300 give source 2300 and timeline 5300.
                    // minStart is the source start at which that formula gives timeline 0.
                    long minStart = Math.max(0L, this.dragStartOut - this.dragStartIn);
                    long sourceStart = audioClip.sourceStartMs = RangesKt.coerceIn(this.dragStartOut + delta, minStart, audioClip.sourceEndMs - 100L);
                    audioClip.timelineStartMs = sourceStart - this.dragStartOut + this.dragStartIn;
                }
                break;
            }
            case 6: {
                AudioClip audioClip = (AudioClip) CollectionsKt.getOrNull(this.audioClips, this.dragIndex);
                if (audioClip != null) {
                    // Right trim of an audio clip changes only sourceEndMs; the timeline start
                    // stays where it was.
                    audioClip.sourceEndMs = RangesKt.coerceIn(this.dragStartEnd + delta, audioClip.sourceStartMs + 100L, audioClip.durationMs);
                }
                break;
            }
            case 7: {
                AudioClip audioClip = (AudioClip) CollectionsKt.getOrNull(this.audioClips, this.dragIndex);
                if (audioClip != null) {
                    // Move: the new timeline start is the start at touch down plus delta, never
                    // below 0. The 7dp snap distance is in pixels, so its reach in time shrinks as
                    // zoom grows: 14px at pixelsPerMs 0.1 covers 140ms.
                    long start = Math.max(0L, this.dragStartIn + delta);
                    float snapDistance = dp(7.0f);
                    ArrayList<Long> snapPoints = buildSnapPoints();
                    // The dragged clip's own edges are not targets: they would hold it where it is.
                    snapPoints.remove(Long.valueOf(audioClip.timelineStartMs));
                    snapPoints.remove(Long.valueOf(audioClip.getTimelineEndMs()));
                    Long playhead = this.positionMs;
                    ArrayList<Long> candidates = new ArrayList<>(snapPoints.size() + 1);
                    candidates.addAll(snapPoints);
                    candidates.add(playhead);
                    // Snap either edge of the clip to a clip boundary or the playhead.
                    for (Long candidate : candidates) {
                        long point = candidate.longValue();
                        // Candidates are tried in list order, 0, each video clip end, each other
                        // audio clip's start and end, then the playhead, and the first within range
                        // wins, with the clip's left edge checked before its right edge.
                        if (Math.abs(point - start) * this.pixelsPerMs < snapDistance) {
                            start = point;
                            break;
                        }
                        if (Math.abs(point - (audioClip.getSourceDuration() + start)) * this.pixelsPerMs < snapDistance) {
                            start = Math.max(0L, point - audioClip.getSourceDuration());
                            break;
                        }
                    }
                    audioClip.timelineStartMs = start;
                    // The lane changes only after the finger has moved more than 12dp vertically
                    // from the down point, so a horizontal move does not jump lanes. Overlays
                    // count rows of overlayHeight + laneGap from getLanesTop; audio clips count
                    // rows of audioHeight + laneGap from the first audio lane; the upper argument
                    // passed is the lane count capped at 1 or 4.
                    if (Math.abs(this.touchY - this.downY) > dp(12.0f)) {
                        float y = this.touchY;
                        audioClip.lane = audioClip.isVideo
                                ? RangesKt.coerceIn((int) Math.floor((y - getLanesTop()) / (this.overlayHeight + this.laneGap)), 0, Math.min(getOverlayLaneCount(), 1))
                                : RangesKt.coerceIn((int) Math.floor((y - ((this.overlayHeight + this.laneGap) * getOverlayLaneCount() + getLanesTop())) / (this.audioHeight + this.laneGap)), 0, Math.min(getAudioLaneCount(), 4));
                    }
                }
                break;
            }
            case 9: {
                AudioClip audioClip = (AudioClip) CollectionsKt.getOrNull(this.audioClips, this.dragIndex);
                if (audioClip != null) {
                    // Slip keeps the clip's timeline slot and source length fixed and changes
                    // which part of the source plays; dragging right by delta moves the source
                    // start back by delta. Example: source 3000–8000 and delta +1000 give
                    // 2000–7000. The upper argument durationMs − length is the last start at which
                    // the whole length still fits in the source.
                    long length = this.dragStartEnd - this.dragStartOut;
                    audioClip.sourceEndMs = (audioClip.sourceStartMs = RangesKt.coerceIn(this.dragStartOut - delta, 0L, Math.max(0L, audioClip.durationMs - length))) + length;
                }
                break;
            }
            default:
                break;
        }
        // requestLayout is needed as well as invalidate because a move can change the lane counts
        // and so the measured height.
        requestLayout();
        invalidate();
    }

    /**
     * Counts lanes of clips whose isVideo is false as the highest lane index plus one, so lanes 0
     * and 3 give 4 and no such clips give 0; unused lanes below the highest still take space.
     * These lanes sit below the ones counted by getOverlayLaneCount.
     */
    public final int getAudioLaneCount() {
        ArrayList<AudioClip> laneClips = new ArrayList<>();
        for (Object item : this.audioClips) {
            if (!((AudioClip) item).isVideo) {
                laneClips.add((AudioClip) item);
            }
        }
        Iterator<AudioClip> it = laneClips.iterator();
        Integer maxLane;
        if (!it.hasNext()) {
            maxLane = null;
        } else {
            maxLane = it.next().lane;
            while (it.hasNext()) {
                Integer lane = it.next().lane;
                if (maxLane.compareTo(lane) < 0) {
                    maxLane = lane;
                }
            }
        }
        return (maxLane != null ? maxLane : -1) + 1;
    }

    public final List<AudioClip> getAudioClips() {
        return this.audioClips;
    }

    public final List<Clip> getClips() {
        return this.clips;
    }

    public final TimelineListener getListener() {
        return this.listener;
    }

    public final boolean getMuted() {
        return this.muted;
    }

    public final long getPositionMs() {
        return this.positionMs;
    }

    public final int getSelectedAudio() {
        return this.selectedAudio;
    }

    public final int getSelectedVideo() {
        return this.selectedVideo;
    }

    public final boolean getShowCutZone() {
        return this.showCutZone;
    }

    public final boolean getSlipMode() {
        return this.slipMode;
    }

    public final ThumbnailLoader5 getThumbs() {
        return this.thumbCache;
    }

    /**
     * Project length: the larger of the video row's total and the latest end among overlay and
     * audio clips, so audio running past the video lengthens the scrollable range; 0 when both
     * lists are empty.
     */
    public final long getTotalDurationMs() {
        long videoTotalMs = getVideoTotalMs();
        Iterator it = this.audioClips.iterator();
        Long latestEnd;
        if (!it.hasNext()) {
            latestEnd = null;
        } else {
            latestEnd = ((AudioClip) it.next()).getTimelineEndMs();
            while (it.hasNext()) {
                Long timelineEndMs = ((AudioClip) it.next()).getTimelineEndMs();
                if (latestEnd.compareTo(timelineEndMs) < 0) {
                    latestEnd = timelineEndMs;
                }
            }
        }
        return Math.max(videoTotalMs, latestEnd != null ? latestEnd.longValue() : 0L);
    }

    /**
     * Converts dp to pixels with the current display density; at density 2.0, dp(12) is 24px.
     */
    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Draws the selection frame for a clip from x left to right and y top to bottom: an outline extending 1dp
     * above and below, a solid handle handleWidth wide outside each end with a grip line over the
     * middle 40% of the height, and, when showDuration is true, a white pill above showing durationMs milliseconds as
     * seconds with one decimal, so 2500 shows as 2.5s.
     */
    public final void drawClipTrim(Canvas canvas, float left, float right, float top, float bottom, long durationMs, boolean showDuration) {
        RectF rect = this.tmpRect;
        rect.set(left, top - dp(1.0f), right, dp(1.0f) + bottom);
        canvas.drawRect(rect, this.selectionPaint);
        float height = bottom - top;
        float handle = this.handleWidth;
        rect.set(left - handle, top - dp(1.0f), dp(1.0f) + left, dp(1.0f) + bottom);
        canvas.drawRoundRect(rect, dp(4.0f), dp(4.0f), this.handlePaint);
        float leftGripX = left - handle / 2.0f;
        float gripTop = 0.3f * height + top;
        float gripBottom = height * 0.7f + top;
        canvas.drawLine(leftGripX, gripTop, leftGripX, gripBottom, this.gripPaint);
        rect.set(right - dp(1.0f), top - dp(1.0f), right + handle, dp(1.0f) + bottom);
        canvas.drawRoundRect(rect, dp(4.0f), dp(4.0f), this.handlePaint);
        float rightGripX = handle / 2.0f + right;
        canvas.drawLine(rightGripX, gripTop, rightGripX, gripBottom, this.gripPaint);
        if (showDuration) {
            String label = String.format(Locale.US, "%.1fs", ((float) durationMs) / 1000.0f);

            float textWidth = this.boldTextPaint.measureText(label);
            float centerX = (left + right) / 2.0f;
            float half = textWidth / 2;
            float labelLeft = centerX - half;
            rect.set(labelLeft - dp(6.0f), top - dp(19.0f), dp(6.0f) + (centerX + half), top - dp(3.0f));
            canvas.drawRoundRect(rect, dp(4.0f), dp(4.0f), this.handlePaint);
            // The shared bold paint is switched to black for this label and back afterwards,
            // because the clip duration labels draw with it in white.
            this.boldTextPaint.setColor(Color.BLACK);
            canvas.drawText(label, labelLeft, top - dp(7.0f), this.boldTextPaint);
            this.boldTextPaint.setColor(Color.WHITE);
        }
    }

    /**
     * Runs while a drag mode of 3 or higher is active. ACTION_DOWN only records the finger and the
     * time under it, ACTION_MOVE applies the drag, and ACTION_UP and ACTION_CANCEL end it and
     * report it; other actions, such as a second finger, are ignored.
     */
    public final void handleTouchAction(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            EdgeScrollTask edgeScrollTask = this.edgeScrollRunnable;
            DispatchRunnable longPressTask = this.longPressRunnable;
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    this.touchX = motionEvent.getX();
                    this.touchY = motionEvent.getY();
                    // Mode 8 is waiting for the long-press delay; moving more than 8dp in either
                    // direction cancels the pending runnable and turns the press into a move, so a
                    // quick drag moves the clip without waiting.
                    if (this.dragMode == 8) {
                        if (!(Math.abs(motionEvent.getX() - this.downX) > dp(8.0f)) && !(Math.abs(motionEvent.getY() - this.downY) > dp(8.0f))) {
                            return;
                        }
                        removeCallbacks(longPressTask);

                        this.dragMode = 7;
                    }
                    applyDrag();
                    // Edge scrolling starts once per drag when the finger enters an edge strip;
                    // slip drags never start it, since scrolling under a slip would change delta
                    // without the finger moving.
                    if (this.dragMode != 9 && !this.edgeScrolling && (this.touchX < getEdgeZone() || this.touchX > getWidth() - getEdgeZone())) {
                        this.edgeScrolling = true;
                        postOnAnimation(edgeScrollTask);
                    }
                    return;
                }
                if (actionMasked != MotionEvent.ACTION_CANCEL) {
                    return;
                }
            }
            // Release and cancel share this path. Mode and index are copied before being reset, so
            // the switch below still knows what ended while the view is already idle when the
            // listener is called.
            removeCallbacks(edgeScrollTask);
            removeCallbacks(longPressTask);

            this.edgeScrolling = false;
            int endedMode = this.dragMode;
            int endedIndex = this.dragIndex;
            this.dragMode = 0;
            this.dragIndex = -1;
            this.touching = false;
            invalidate();
            switch (endedMode) {
                case 3:
                case 4: {
                    // A video trim pushes the snapshot taken at drag start onto the undo stack
                    // only now, so the whole drag is one undo step; the preview refresh is skipped
                    // when getOrNull gives null for the index in the activity's clips.
                    TimelineListener timelineListener = this.listener;
                    if (timelineListener != null) {
                        MainActivity mainActivity = (MainActivity) timelineListener;
                        TimelineSnapshot snapshot = mainActivity.pendingUndo;
                        if (snapshot != null) {
                            mainActivity.pushUndo(snapshot);
                        }
                        mainActivity.pendingUndo = null;
                        if (CollectionsKt.getOrNull(mainActivity.clips, endedIndex) == null) {
                            break;
                        }
                        mainActivity.refreshPreview(mainActivity.timeline.getPositionMs());
                    }
                    break;
                }
                case 5:
                case 6:
                // Audio trims and slips report the edit with false as the second argument;
                // completed moves report true.
                case 9: {
                    TimelineListener timelineListener = this.listener;
                    if (timelineListener != null) {
                        ((MainActivity) timelineListener).onAudioEdited(endedIndex, false);
                    }
                    break;
                }
                case 7: {
                    AudioClip audioClip = (AudioClip) CollectionsKt.getOrNull(this.audioClips, endedIndex);
                    // A move whose finger ended within 6dp of where it went down is treated as a
                    // tap: the timeline start and lane are put back to their values at touch down,
                    // undoing any snap, and the clip is selected instead of reported as edited.
                    if (Math.abs(motionEvent.getX() - this.downX) < dp(6.0f) && Math.abs(motionEvent.getY() - this.downY) < dp(6.0f) && audioClip != null) {
                        audioClip.timelineStartMs = this.dragStartIn;
                        audioClip.lane = this.originalLane;
                        TimelineListener timelineListener = this.listener;
                        if (timelineListener != null) {
                            ((MainActivity) timelineListener).selectAudio(endedIndex);
                        }
                        break;
                    }
                    TimelineListener timelineListener = this.listener;
                    if (timelineListener != null) {
                        ((MainActivity) timelineListener).onAudioEdited(endedIndex, true);
                    }
                    break;
                }
                // A press on an audio clip body that lifted before the long-press delay and
                // without moving 8dp selects the clip.
                case 8: {
                    TimelineListener timelineListener = this.listener;
                    if (timelineListener != null) {
                        ((MainActivity) timelineListener).selectAudio(endedIndex);
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            this.touchX = motionEvent.getX();
            this.touchY = motionEvent.getY();
            float x = motionEvent.getX();
            // Records the time under the finger; applyDrag measures every later move against it.
            this.dragStartMs = this.positionMs + ((long) ((x - (((float) getWidth()) / 2.0f)) / this.pixelsPerMs));
        }
    }

    public final float getClipHeight(AudioClip clip) {
        return clip.isVideo ? this.overlayHeight : this.audioHeight;
    }

    // Returns -1 for the left handle, 1 for the right handle, 2 for the body (when allowed), 0 otherwise.
    public final int hitTestZone(float x, float left, float right, boolean allowBody) {
        // Each handle zone is the drawn handle plus 12dp of slack, and the left one is tested
        // first, so on a short clip whose zones overlap the left wins. Example with dp(12) 24,
        // handleWidth 28, left 100, right 110: x 105 lies in both zones and returns -1. The body counts
        // only strictly between the two edges.
        float slack = dp(12.0f);

        if (x >= (left - this.handleWidth) - slack && x <= left + slack) {
            return -1;
        }

        if (x >= right - slack && x <= this.handleWidth + right + slack) {
            return 1;
        }

        if (allowBody && x > left && x < right) {
            return 2;
        }
        return 0;
    }

    /**
     * Lays the video clips end to end from time 0 and returns start and end times as two arrays in
     * a Pair, read back through getFirst and getSecond. During a left trim (mode 3) the dragged clip's
     * end stays where it was at touch down, because endMs is unchanged and both bounds are shifted
     * by dragStartIn. Example: previous end 4000, dragStartIn 1000, startMs now 1500, endMs 6000
     * give 4500 to 9000, so later clips do not move.
     */
    public final Pair buildClipOffsets() {
        long[] starts = new long[this.clips.size()];

        long[] ends = new long[this.clips.size()];
        int size = this.clips.size();
        long end = 0L;

        for (int i = 0; i < size; i++) {
            Clip clip = (Clip) this.clips.get(i);
            if (this.dragMode == 3 && i == this.dragIndex) {
                starts[i] = (clip.startMs - this.dragStartIn) + end;
                ends[i] = (clip.endMs - this.dragStartIn) + end;
            } else {
                starts[i] = end;
                ends[i] = clip.getDuration() + end;
            }
            end = ends[i];
        }

        return new Pair(starts, ends);
    }

    /**
     * A 44dp square ending 14dp left of the x of time 0, centred on the video row; it scrolls with
     * the timeline and leaves the screen once the project start is scrolled far enough left.
     */
    public final void getMuteButtonRect(RectF rect) {
        float zeroX = timeToX(0L);
        float size = dp(44.0f);
        float centerY = this.videoLaneHeight / 2.0f + this.rulerTop;
        float left = zeroX - dp(14.0f) - size;
        float half = size / 2.0f;
        rect.set(left, centerY - half, zeroX - dp(14.0f), centerY + half);
    }

    /**
     * Stops the thumbnail loader's worker thread and empties its memory cache when the view leaves
     * the window.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThumbnailLoader5 loader = this.thumbCache;
        loader.workerThread.interrupt();
        loader.memoryCache.evictAll();
    }

    /**
     * Paints in layers, each over the previous: ruler, mute button, video clips with thumbnails,
     * the selected video's trim frame, the slip preview, overlay and audio clips, the selected
     * audio clip's frame and labels, the cut zone, the add buttons, the centre line and finally
     * the add button with its plus. tmpRect is shared scratch, so each layer sets it before use.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        Paint buttonTextPaint = this.addTextPaint;
        super.onDraw(canvas);
        float width = getWidth();

        // Ruler: pick the smallest label step that is at least 64dp wide.
        long[] steps = {1000L, 2000L, 5000L, 10000L, 15000L, 30000L, 60000L, 120000L, 300000L, 600000L};
        // Falls back to the largest step when even 600000ms is narrower than 64dp. Example: at the
        // initial zoom a 1000ms step is 56dp, too narrow, so 2000ms at 112dp is chosen.
        long stepMs = steps[9];
        for (int i = 0; i < 10; i++) {
            long candidate = steps[i];
            if (((float) candidate) * this.pixelsPerMs >= dp(64.0f)) {
                stepMs = candidate;
                break;
            }
        }
        long position = this.positionMs;
        float centerX = width / 2.0f;
        double leftMs = position - (long) (centerX / this.pixelsPerMs);
        double step = stepMs;
        // The first label is the step multiple at or before the time at the left edge, never below
        // 0, so labels stay on round times while scrolling. Example: left edge at 7300ms with a
        // 2000ms step starts at 6000.
        long tickMs = Math.max(0L, (long) (Math.floor(leftMs / step) * step));
        long videoTotalMs = getVideoTotalMs();
        Iterator it = this.audioClips.iterator();
        Long latestEnd;
        if (!it.hasNext()) {
            latestEnd = null;
        } else {
            latestEnd = ((AudioClip) it.next()).getTimelineEndMs();
            while (it.hasNext()) {
                Long timelineEndMs = ((AudioClip) it.next()).getTimelineEndMs();
                if (latestEnd.compareTo(timelineEndMs) < 0) {
                    latestEnd = timelineEndMs;
                }
            }
        }
        long audioEndMs;
        if (latestEnd != null) {
            audioEndMs = latestEnd;
        } else {
            audioEndMs = 0L;
        }
        long endMs = Math.max(videoTotalMs, audioEndMs);
        while (true) {
            float tickX = timeToX(tickMs);
            // Labels stop past the right edge or one step after the project end; a dot is drawn
            // halfway between consecutive labels, and labels are minutes and seconds with no wrap
            // into hours.
            if (tickX > width || tickMs > endMs + stepMs) {
                break;
            }
            long seconds = tickMs / 1000;
            canvas.drawText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60), tickX - dp(12.0f), dp(13.0f), this.rulerTextPaint);
            canvas.drawCircle(timeToX(stepMs / 2 + tickMs), dp(10.0f), dp(1.2f), this.tickPaint);
            tickMs += stepMs;
        }

        RectF rect = this.tmpRect;
        if (!this.clips.isEmpty()) {
            getMuteButtonRect(rect);
            // Skipped when the button lies wholly off the left edge.
            if (rect.right > 0.0f) {
                canvas.drawRoundRect(rect, dp(8.0f), dp(8.0f), this.muteButtonPaint);
                Drawable drawable = this.muted ? this.mutedIcon : this.soundIcon;
                int iconSize = (int) dp(18.0f);
                int iconCenterX = (int) rect.centerX();
                int iconTop = (int) (dp(6.0f) + rect.top);
                if (drawable != null) {
                    int half = iconSize / 2;
                    drawable.setBounds(iconCenterX - half, iconTop, iconCenterX + half, iconSize + iconTop);
                }
                if (drawable != null) {
                    drawable.draw(canvas);
                }
                canvas.drawText(this.muted ? "Muted" : "Sound", rect.centerX(), rect.bottom - dp(6.0f), this.muteLabelPaint);
            }
        }

        // Offsets are rebuilt each frame, so they already reflect a trim in progress.
        Pair offsets = buildClipOffsets();
        long[] starts = (long[]) offsets.getFirst();
        long[] ends = (long[]) offsets.getSecond();
        float laneHeight = this.videoLaneHeight;
        float laneTop = this.rulerTop;
        if (this.clips.isEmpty()) {
            canvas.drawText("Tap + to add videos", dp(12.0f) + centerX, dp(4.0f) + (laneHeight / 2.0f + laneTop), this.emptyHintPaint);
        }
        float corner = this.clipCorner;
        int size = this.clips.size();
        for (int i = 0; i < size; i++) {
            float startX = timeToX(starts[i]);
            float endX = timeToX(ends[i]);
            float handle = this.handleWidth;
            // Clips wholly off screen, allowing for their trim handles, are skipped, as is a clip
            // narrower than its 1dp inset on each side.
            if (endX < -handle || startX > handle + width) {
                continue;
            }
            Clip clip = (Clip) this.clips.get(i);
            float left = dp(1.0f) + startX;
            float right = endX - dp(1.0f);
            if (right <= left) {
                continue;
            }
            float bottom = laneTop + laneHeight;
            rect.set(left, laneTop, right, bottom);
            canvas.save();
            this.clipPath.reset();
            this.clipPath.addRoundRect(rect, corner, corner, Path.Direction.CW);
            // Clipping to the rounded rect keeps the square thumbnails inside the clip's corners
            // and edges.
            canvas.clipPath(this.clipPath);
            canvas.drawRect(rect, this.videoLanePaint);
            long thumbStepMs = getThumbStepMs();
            // Thumbnails are square tiles laneHeight wide laid from the clip's start; when the
            // clip starts off the left edge the loop begins at the first tile that can be visible
            // rather than tile 0. Example: startX −500 and laneHeight 100 start at tile 5, at x 0.
            int tile = Math.max(0, (int) Math.floor((0.0f - startX) / laneHeight));
            while (true) {
                float offset = tile * laneHeight;
                float tileX = startX + offset;
                if (tileX > Math.min(endX, width)) {
                    break;
                }
                // Each tile asks for the source frame at its centre, offset by the clip's in point
                // and rounded down by integer division to a multiple of getThumbStepMs, so
                // neighbouring tiles and frames request the same times; the upper argument is the
                // last millisecond of the source. Example: startMs 2000 plus 964ms with a 1000ms
                // step asks for 2000.
                long frameMs = RangesKt.coerceIn((clip.startMs + (long) ((laneHeight / 2.0f + offset) / this.pixelsPerMs)) / thumbStepMs * thumbStepMs,
                        0L, Math.max(0L, clip.durationMs - 1L));
                Bitmap thumbnail = this.thumbCache.getThumbnail(clip.uri, frameMs, !this.scrubbing);
                if (thumbnail != null && !thumbnail.isRecycled()) {
                    this.srcRect.set(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
                    rect.set(tileX, laneTop, tileX + laneHeight, bottom);
                    canvas.drawBitmap(thumbnail, this.srcRect, rect, this.bitmapPaint);
                }
                tile++;
            }
            // The muted wash is drawn before restore so it stays inside the clip's rounded shape.
            if (this.muted) {
                canvas.drawColor(Color.parseColor("#55000000"));
            }
            canvas.restore();
            long duration = clip.getDuration();
            // The duration label needs more than 44dp of clip and must end 2dp before the clip's
            // right edge; when the clip starts off screen it sticks to the view's left edge.
            if (!(right - left <= dp(44.0f))) {
                String label = String.format(Locale.US, "%.1fs", ((float) duration) / 1000.0f);
                float measureText = this.boldTextPaint.measureText(label);
                float labelLeft = dp(4.0f) + Math.max(left, 0.0f);
                rect.set(labelLeft, dp(4.0f) + laneTop, dp(8.0f) + (measureText + labelLeft), dp(18.0f) + laneTop);
                if (rect.right < right - dp(2.0f)) {
                    canvas.drawRoundRect(rect, dp(4.0f), dp(4.0f), this.shadowPaint);
                    canvas.drawText(label, dp(4.0f) + labelLeft, dp(14.5f) + laneTop, this.boldTextPaint);
                }
            }
        }

        int clipCount = this.clips.size();
        int selected = this.selectedVideo;
        // The selected clip's frame is drawn after all clips so neighbours cannot cover its
        // handles; its duration pill shows only during a video trim.
        if (selected >= 0 && selected < clipCount) {
            float startX = timeToX(starts[selected]);
            float endX = timeToX(ends[this.selectedVideo]);
            float top = this.rulerTop;
            long duration = ((Clip) this.clips.get(this.selectedVideo)).getDuration();
            int mode = this.dragMode;
            drawClipTrim(canvas, startX, endX, top, top + laneHeight, duration, mode == 3 || mode == 4);
        }

        // The slip preview applies only to a selected clip whose isVideo is false.
        if (this.slipMode) {
            AudioClip audioClip = (AudioClip) CollectionsKt.getOrNull(this.audioClips, this.selectedAudio);
            if (audioClip != null) {
                if (audioClip.isVideo) {
                    audioClip = null;
                }
                if (audioClip != null) {
                    // Whole source of the song, shown behind the clip while slipping.
                    float clipTop = getClipTop(audioClip);
                    // Timeline time at which the source's first millisecond would play at the
                    // current slip. Example: timeline start 10000 and source start 3000 put the
                    // whole source at 7000 to 7000 + durationMs.
                    long sourceZeroMs = audioClip.timelineStartMs - audioClip.sourceStartMs;
                    float sourceStartX = timeToX(sourceZeroMs);
                    float sourceEndX = timeToX(sourceZeroMs + audioClip.durationMs);
                    // The preview is cut to a few dp beyond each screen edge so a long source does
                    // not give a huge rect.
                    float left = Math.max(sourceStartX, -dp(4.0f));
                    float top = clipTop - dp(3.0f);
                    float right = Math.min(sourceEndX, dp(4.0f) + width);
                    float bottom = getClipHeight(audioClip) + clipTop;
                    rect.set(left, top, right, dp(3.0f) + bottom);
                    canvas.drawRoundRect(rect, corner, corner, this.slipFillPaint);
                    canvas.drawRoundRect(rect, corner, corner, this.slipStrokePaint);
                    float barStep = dp(4.0f);
                    float barX = dp(2.0f) + Math.max(sourceStartX, 0.0f);
                    float centerY = getClipHeight(audioClip) / 2.0f + clipTop;
                    int seed = audioClip.uri.hashCode();
                    for (; barX < Math.min(sourceEndX, width); barX += barStep) {
                        // Bars use the same hashing as the waveform below, with position measured
                        // from the source's own start, so the preview bars line up with the clip's
                        // bars as the slip moves; heights run from 4 to 17 units of 0.8dp.
                        long bucket = (long) ((barX - sourceStartX) / this.pixelsPerMs) / 90;
                        float barHeight = ((((bucket >> 3) ^ (bucket * 1103515245L + seed)) * 2654435761L) & 0xffffL) % 14 + 4.0f;
                        float half = dp(0.8f) * barHeight / 2;
                        canvas.drawLine(barX, centerY - half, barX, centerY + half, this.slipBarPaint);
                    }
                }
            }
        }

        float audioHeight = this.audioHeight;
        float overlayHeight = this.overlayHeight;
        int audioCount = this.audioClips.size();
        // Overlay and audio clips are drawn in list order, so later ones paint over earlier ones
        // where they share space.
        for (int i = 0; i < audioCount; i++) {
            AudioClip clip = (AudioClip) this.audioClips.get(i);
            float startX = timeToX(clip.timelineStartMs);
            float endX = timeToX(clip.getTimelineEndMs());
            if (endX < 0.0f || startX > width) {
                continue;
            }
            float clipTop = getClipTop(clip);
            float clipBottom = getClipHeight(clip) + clipTop;
            String name = clip.name;
            Uri uri = clip.uri;
            // Overlays get thumbnails like the video row, but tiles are overlayHeight wide and
            // frame times are offset by sourceStartMs.
            if (clip.isVideo) {
                rect.set(dp(1.0f) + startX, clipTop, endX - dp(1.0f), clipBottom);
                canvas.save();
                this.clipPath.reset();
                this.clipPath.addRoundRect(rect, corner, corner, Path.Direction.CW);
                canvas.clipPath(this.clipPath);
                this.fillPaint.setColor(Color.parseColor("#3A2A55"));
                canvas.drawRect(rect, this.fillPaint);
                long thumbStepMs = getThumbStepMs();
                int tile = Math.max(0, (int) Math.floor((0.0f - startX) / overlayHeight));
                RectF tileRect = new RectF();
                while (true) {
                    float offset = tile * overlayHeight;
                    float tileX = startX + offset;
                    if (tileX > Math.min(endX, width)) {
                        break;
                    }
                    Bitmap thumbnail = this.thumbCache.getThumbnail(uri,
                            RangesKt.coerceIn((clip.sourceStartMs + (long) ((overlayHeight / 2.0f + offset) / this.pixelsPerMs)) / thumbStepMs * thumbStepMs, 0L, Math.max(0L, clip.durationMs - 1L)),
                            !this.scrubbing);
                    if (thumbnail != null && !thumbnail.isRecycled()) {
                        this.srcRect.set(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
                        tileRect.set(tileX, clipTop, tileX + overlayHeight, clipBottom);
                        canvas.drawBitmap(thumbnail, this.srcRect, tileRect, this.bitmapPaint);
                    }
                    tile++;
                }
                canvas.restore();
                // The label needs at least 30dp of clip past its left; its pill is cut 3dp before
                // the clip end and the text is clipped to the pill.
                String label = "\u25a3 " + name;
                float labelLeft = dp(5.0f) + Math.max(startX, 0.0f);
                if (labelLeft < endX - dp(30.0f)) {
                    float labelTop = dp(3.0f) + clipTop;
                    float textEnd = this.audioLabelPaint.measureText(label) + labelLeft;
                    rect.set(labelLeft, labelTop, Math.min(dp(8.0f) + textEnd, endX - dp(3.0f)), dp(17.0f) + clipTop);
                    canvas.drawRoundRect(rect, dp(4.0f), dp(4.0f), this.shadowPaint);
                    canvas.save();
                    canvas.clipRect(rect);
                    canvas.drawText(label, dp(4.0f) + labelLeft, dp(14.0f) + clipTop, this.audioLabelPaint);
                    canvas.restore();
                }
            } else {
                // Colour follows the lane, so all clips in one audio lane share a colour; effect
                // clips use their own fixed colours regardless of lane.
                int colorIndex = clip.lane % DARK_COLORS.length;
                boolean isEffect = clip.isEffect;
                this.fillPaint.setColor(isEffect ? Color.parseColor("#7A5414") : DARK_COLORS[colorIndex]);
                this.waveformPaint.setColor(isEffect ? Color.parseColor("#F0B860") : LIGHT_COLORS[colorIndex]);
                rect.set(dp(1.0f) + startX, clipTop, endX - dp(1.0f), clipBottom);
                canvas.drawRoundRect(rect, corner, corner, this.fillPaint);
                canvas.save();
                canvas.clipRect(rect);
                float barStep = dp(4.0f);
                float barX = dp(2.0f) + Math.max(startX, 0.0f);
                float centerY = dp(4.0f) + (audioHeight / 2.0f + clipTop);
                float limit = Math.min(endX, width);
                int seed = uri.hashCode();
                // Pseudo-random waveform seeded by the source position and the clip uri.
                for (; barX < limit; barX += barStep) {
                    // Each bar's bucket is the source time under it in 90ms steps, so bar heights
                    // stay put while scrolling or trimming and change only with zoom. Heights run
                    // from 4 to 17, times 0.8dp, times the gain obtained from volume with 0.15 and
                    // 1.6 passed to coerceIn.
                    long bucket = (clip.sourceStartMs + (long) ((barX - startX) / this.pixelsPerMs)) / 90;
                    float gain = RangesKt.coerceIn(clip.volume, 0.15f, 1.6f);
                    float barHeight = ((((bucket >> 3) ^ (bucket * 1103515245L + seed)) * 2654435761L) & 0xffffL) % 14 + 4.0f;
                    float half = dp(0.8f) * barHeight * gain / 2;
                    canvas.drawLine(barX, centerY - half, barX, centerY + half, this.waveformPaint);
                }
                // Fades are dark triangles at the clip ends, each at most the clip's width:
                // fadeInMs × pixelsPerMs wide along the top, tapering to the bottom-left corner,
                // with fade out mirrored at the right.
                if (clip.fadeInMs > 0L || clip.fadeOutMs > 0L) {
                    Path path = new Path();
                    long fadeInMs = clip.fadeInMs;
                    if (fadeInMs > 0L) {
                        float fadeWidth = Math.min(fadeInMs * this.pixelsPerMs, endX - startX);
                        path.moveTo(startX, clipTop);
                        path.lineTo(fadeWidth + startX, clipTop);
                        path.lineTo(startX, clipBottom);
                        path.close();
                    }
                    long fadeOutMs = clip.fadeOutMs;
                    if (fadeOutMs > 0L) {
                        float fadeWidth = Math.min(fadeOutMs * this.pixelsPerMs, endX - startX);
                        path.moveTo(endX, clipTop);
                        path.lineTo(endX - fadeWidth, clipTop);
                        path.lineTo(endX, clipBottom);
                        path.close();
                    }
                    canvas.drawPath(path, this.shadowPaint);
                }
                canvas.restore();
                float labelLeft = dp(6.0f) + Math.max(startX, 0.0f);
                // The name is drawn only with at least 16dp of room and is clipped 3dp before the
                // clip's end.
                if (labelLeft < endX - dp(16.0f)) {
                    canvas.save();
                    canvas.clipRect(labelLeft, clipTop, endX - dp(3.0f), clipBottom);
                    canvas.drawText((isEffect ? "\u2726 " : "\u266a ") + name, labelLeft, dp(11.0f) + clipTop, this.audioLabelPaint);
                    canvas.restore();
                }
            }
        }

        int audioSize = this.audioClips.size();
        int selectedAudio = this.selectedAudio;
        float gap = this.laneGap;
        // The selected overlay or audio clip's frame is drawn after all clips so nothing covers
        // its handles.
        if (selectedAudio >= 0 && selectedAudio < audioSize) {
            AudioClip clip = (AudioClip) this.audioClips.get(selectedAudio);
            float clipTop = getClipTop(clip);
            boolean isVideo = clip.isVideo;
            if (this.dragMode == 7) {
                // Outline of the clip's original place while it is being moved.
                int lane = this.originalLane;
                float ghostTop;
                if (isVideo) {
                    // The ghost's top uses originalLane with the same lane formulas as getClipTop,
                    // and its left is the timeline start at touch down, so it marks exactly where
                    // the clip was.
                    ghostTop = (overlayHeight + gap) * lane + getLanesTop();
                } else {
                    ghostTop = (audioHeight + gap) * lane + ((overlayHeight + gap) * getOverlayLaneCount() + getLanesTop());
                }
                float ghostLeft = timeToX(this.dragStartIn);
                long startIn = this.dragStartIn;
                rect.set(ghostLeft, ghostTop, timeToX(clip.getSourceDuration() + startIn), getClipHeight(clip) + ghostTop);
                canvas.drawRoundRect(rect, corner, corner, this.dragGhostPaint);
            }
            float startX = timeToX(clip.timelineStartMs);
            float endX = timeToX(clip.getTimelineEndMs());
            float clipBottom = getClipHeight(clip) + clipTop;
            long length = clip.getSourceDuration();
            int mode = this.dragMode;
            // The duration pill appears during audio trims and moves.
            drawClipTrim(canvas, startX, endX, clipTop, clipBottom, length, mode == 5 || mode == 6 || mode == 7);
            int currentMode = this.dragMode;
            // During a slip, and whenever slip mode is on for a non-overlay clip, a pill above the
            // clip shows where in the song it starts, centred on the clip's visible part.
            if (currentMode == 9 || this.slipMode && !isVideo) {
                String label;
                if (currentMode == 9) {
                    label = "Song from ".concat(IdGenerator.formatDuration(clip.sourceStartMs));
                } else {
                    label = "SLIP \u2022 drag the music  (from " + IdGenerator.formatDuration(clip.sourceStartMs) + ")";
                }
                float measureText = this.boldTextPaint.measureText(label);
                float visibleLeft = Math.max(timeToX(clip.timelineStartMs), 0.0f);
                float middle = (Math.min(timeToX(clip.getTimelineEndMs()), width) + visibleLeft) / 2.0f;
                float half = measureText / 2;
                float textLeft = middle - half;
                rect.set(textLeft - dp(6.0f), clipTop - dp(19.0f), dp(6.0f) + (middle + half), clipTop - dp(3.0f));
                canvas.drawRoundRect(rect, dp(4.0f), dp(4.0f), this.handlePaint);
                this.boldTextPaint.setColor(Color.BLACK);
                canvas.drawText(label, textLeft, clipTop - dp(7.0f), this.boldTextPaint);
                this.boldTextPaint.setColor(Color.WHITE);
            }
        }

        long videoEndMs = getVideoTotalMs();
        // When audio or overlays run past the end of the video row, the area right of that end
        // over all lanes is shaded and a dashed line drawn from the ruler down; the label needs
        // 68dp between the line and the right edge.
        if (this.showCutZone && !this.clips.isEmpty() && getTotalDurationMs() > videoEndMs) {
            float cutX = timeToX(videoEndMs);
            if (cutX < width) {
                float zoneTop = getLanesTop() - dp(4.0f);
                float zoneBottom = (audioHeight + gap) * getAudioLaneCount() + ((overlayHeight + gap) * getOverlayLaneCount() + getLanesTop()) - dp(2.0f);
                canvas.drawRect(Math.max(cutX, 0.0f), zoneTop, width, zoneBottom, this.cutZonePaint);
                canvas.drawLine(cutX, this.rulerTop, cutX, zoneBottom, this.cutLinePaint);
                if (dp(8.0f) + cutX < width - dp(60.0f)) {
                    canvas.drawText("\u2702 cut on export", dp(6.0f) + cutX, zoneBottom - dp(4.0f), this.cutTextPaint);
                }
            }
        }

        // The add buttons are drawn late so they sit over clips and the cut zone.
        getAddAudioRect(rect);
        canvas.drawRoundRect(rect, dp(6.0f), dp(6.0f), this.addButtonPaint);
        canvas.drawText("+  Add audio", dp(14.0f) + rect.left, dp(4.0f) + rect.centerY(), buttonTextPaint);
        getAddOverlayRect(rect);
        canvas.drawRoundRect(rect, dp(6.0f), dp(6.0f), this.addButtonPaint);
        canvas.drawText("+  Overlay", dp(14.0f) + rect.left, dp(4.0f) + rect.centerY(), buttonTextPaint);
        // The centre line marks positionMs and stays fixed while the content scrolls beneath it.
        canvas.drawLine(centerX, dp(4.0f), centerX, getHeight() - dp(4.0f), this.playheadPaint);
        canvas.drawCircle(centerX, dp(5.0f), dp(3.5f), this.handlePaint);
        getAddButtonRect(rect);
        // When the add button sits at its rightmost allowed place, a band is painted behind it
        // across the video row so clips scrolling under it do not show around it; the 1px margin
        // absorbs float rounding in the comparison.
        if (rect.left >= getWidth() - dp(12.0f) - this.buttonSize - 1.0f) {
            canvas.drawRect(rect.left - dp(8.0f), laneTop - dp(2.0f), width, dp(2.0f) + (laneTop + laneHeight), this.bandPaint);
        }
        canvas.drawRoundRect(rect, dp(8.0f), dp(8.0f), this.handlePaint);
        float plusX = rect.centerX();
        float plusY = rect.centerY();
        float arm = dp(8.0f);
        canvas.drawLine(plusX - arm, plusY, plusX + arm, plusY, this.plusPaint);
        canvas.drawLine(plusX, plusY - arm, plusX, plusY + arm, this.plusPaint);
    }

    /**
     * Width is taken as given; height is the bottom of the add-buttons row plus 10dp, the same sum
     * getAddAudioRect uses, passed through resolveSize so the parent's limits still apply.
     * Lane-count changes take effect only after requestLayout, which setAudioClips and applyDrag
     * call.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int audioLaneCount = getAudioLaneCount();
        int overlayLaneCount = getOverlayLaneCount();
        float lanesTop = getLanesTop();

        setMeasuredDimension(width, View.resolveSize((int) (dp(10.0f) + ((this.laneGap + this.audioHeight) * audioLaneCount + ((this.overlayHeight + this.laneGap) * overlayLaneCount + lanesTop) + this.audioHeight)), heightMeasureSpec));
    }

    /**
     * On a down, decides whether the gesture is an edit drag: first the selected video clip's
     * handles (not its body), then the selected audio clip's handles and body. On a hit the whole
     * gesture goes to handleTouchAction and the detectors never see it; otherwise dragMode is 1
     * and events feed pinch zoom and the gesture detector. It always returns true, keeping the
     * gesture in this view.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.consumeTouch) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                this.consumeTouch = false;
            }
            if (motionEvent.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return true;
            }
            this.consumeTouch = false;
        }
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                // Keeps scrolling parents from taking over the gesture once it has begun here.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            this.touching = true;
            // A touch stops any running fling at once, and clearing scrolling makes computeScroll
            // stop stepping it.
            if (!this.scroller.isFinished()) {
                this.scroller.forceFinished(true);
            }
            this.scrolling = false;
            this.isFlinging = false;
            this.hasMoved = false;
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            int size = this.clips.size();
            int selected = this.selectedVideo;
            int videoHit = 0;
            if (selected >= 0 && selected < size) {
                float slack = dp(10.0f);
                float top = this.rulerTop;
                // 10dp of vertical slack above and below the video row.
                if (!(y < top - slack) && !(y > dp(10.0f) + (top + this.videoLaneHeight))) {
                    Pair offsets = buildClipOffsets();
                    long[] starts = (long[]) offsets.getFirst();
                    long[] ends = (long[]) offsets.getSecond();
                    videoHit = hitTestZone(x, timeToX(starts[this.selectedVideo]), timeToX(ends[this.selectedVideo]), false);
                }
            }

            int audioHit = 0;
            // Video handles win: audio is tested only when the video test missed, so where both
            // overlap on screen the video trim takes the touch.
            if (videoHit == 0) {
                float audioX = motionEvent.getX();
                float audioY = motionEvent.getY();
                AudioClip audioClip = (AudioClip) CollectionsKt.getOrNull(this.audioClips, this.selectedAudio);
                if (audioClip != null) {
                    float clipTop = getClipTop(audioClip);
                    if (!(audioY < clipTop - dp(10.0f)) && !(audioY > dp(10.0f) + (getClipHeight(audioClip) + clipTop))) {
                        audioHit = hitTestZone(audioX, timeToX(audioClip.timelineStartMs), timeToX(audioClip.getTimelineEndMs()), true);
                    }
                }
            }

            if (videoHit != 0) {
                Clip clip = (Clip) this.clips.get(this.selectedVideo);
                this.dragMode = videoHit < 0 ? 3 : 4;
                this.dragIndex = this.selectedVideo;
                this.dragStartIn = clip.startMs;
                this.dragStartOut = clip.endMs;
            } else if (audioHit != 0) {
                AudioClip clip = (AudioClip) this.audioClips.get(this.selectedAudio);
                int mode;
                // Body presses choose by clip type: an overlay moves at once (7), an audio clip
                // slips in slip mode (9) or otherwise waits for a long press or movement (8).
                if (audioHit == -1) {
                    mode = 5;
                } else if (audioHit == 1) {
                    mode = 6;
                } else if (clip.isVideo) {
                    mode = 7;
                } else if (this.slipMode) {
                    mode = 9;
                } else {
                    mode = 8;
                }
                this.dragMode = mode;
                if (mode == 8) {
                    postDelayed(this.longPressRunnable, 420L);
                }
                this.dragIndex = this.selectedAudio;
                // All audio bounds and the lane are stored at touch down, even for modes that use
                // only some of them, so the release path can restore or report them.
                this.dragStartIn = clip.timelineStartMs;
                this.dragStartOut = clip.sourceStartMs;
                this.dragStartEnd = clip.sourceEndMs;
                this.originalLane = clip.lane;
            } else {
                this.dragMode = 1;
            }
            // Every edit drag sends the down into handleTouchAction to record dragStartMs, asks
            // the activity for an undo snapshot before anything changes, and gives haptic
            // feedback.
            if (this.dragMode >= 3) {
                handleTouchAction(motionEvent);
                TimelineListener timelineListener = this.listener;
                if (timelineListener != null) {
                    MainActivity mainActivity = (MainActivity) timelineListener;
                    mainActivity.pendingUndo = mainActivity.takeSnapshot();
                    mainActivity.timeline.getPositionMs();
                    mainActivity.onDragStarted();
                }
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                invalidate();
                return true;
            }
        }
        // Later events of an edit drag bypass the detectors entirely.
        if (this.dragMode >= 3) {
            handleTouchAction(motionEvent);
            return true;
        }
        this.scaleDetector.onTouchEvent(motionEvent);
        // The gesture detector is skipped while a pinch is in progress, so a two-finger zoom does
        // not also scroll or tap.
        if (!this.scaleDetector.isInProgress()) {
            this.gestureDetector.onTouchEvent(motionEvent);
        }
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            this.touching = false;
            this.isUserScrolling = false;

            // If the finger moved and no fling took over, the scroll ends here; when a fling runs,
            // computeScroll reports the end instead.
            if (!this.scrolling && this.hasMoved) {
                TimelineListener timelineListener = this.listener;
                if (timelineListener != null) {
                    ((MainActivity) timelineListener).onTimelineScrollEnd(this.positionMs);
                }
            }

            this.dragMode = 0;

            this.hasMoved = false;
        }
        return true;
    }

    /**
     * Same count for clips whose isVideo is true; these lanes sit directly under getLanesTop,
     * above the lanes counted by getAudioLaneCount.
     */
    public final int getOverlayLaneCount() {
        ArrayList<AudioClip> laneClips = new ArrayList<>();
        for (Object item : this.audioClips) {
            if (((AudioClip) item).isVideo) {
                laneClips.add((AudioClip) item);
            }
        }
        Iterator<AudioClip> it = laneClips.iterator();
        Integer maxLane;
        if (!it.hasNext()) {
            maxLane = null;
        } else {
            maxLane = it.next().lane;
            while (it.hasNext()) {
                Integer lane = it.next().lane;
                if (maxLane.compareTo(lane) < 0) {
                    maxLane = lane;
                }
            }
        }
        return (maxLane != null ? maxLane : -1) + 1;
    }

    /**
     * Snap targets for a move: 0, the end of each video clip in order as a running sum of
     * durations, and the start and end of every overlay and audio clip. Duplicates are kept;
     * applyDrag simply takes the first match.
     */
    public final ArrayList<Long> buildSnapPoints() {
        ArrayList<Long> points = new ArrayList<>();
        long videoEnd = 0L;
        points.add(0L);
        for (Clip clip : (List<Clip>) this.clips) {
            videoEnd += clip.getDuration();
            points.add(videoEnd);
        }

        for (AudioClip audioClip : (List<AudioClip>) this.audioClips) {
            points.add(audioClip.timelineStartMs);
            points.add(audioClip.getTimelineEndMs());
        }

        return points;
    }

    /**
     * Chooses the rounding step for thumbnail times from how much time one square tile spans: the
     * smallest step at least 80% of that span, or 60000ms when zoomed out further. Example: 108px
     * at 0.112 px/ms spans about 964ms; 80% is 771, so the step is 1000ms.
     */
    public final long getThumbStepMs() {
        float tileSpanMs = this.videoLaneHeight / this.pixelsPerMs;
        long[] stepsMs = {250L, 500L, 1000L, 2000L, 5000L, 10000L, 30000L, 60000L};
        for (int i = 0; i < 8; i++) {
            long stepMs = stepsMs[i];
            if (stepMs >= 0.8f * tileSpanMs) {
                return stepMs;
            }
        }
        return stepsMs[7];
    }

    /**
     * Overlay lanes stack from getLanesTop in rows of overlayHeight + laneGap; audio lanes start
     * below all overlay lanes in rows of audioHeight + laneGap. Example with one overlay lane:
     * audio lane 0 starts overlayHeight + laneGap below getLanesTop, so adding an overlay lane
     * shifts every audio clip down.
     */
    public final float getClipTop(AudioClip clip) {
        if (clip.isVideo) {
            return (this.overlayHeight + this.laneGap) * clip.lane + getLanesTop();
        }
        int lane = clip.lane;
        return (this.overlayHeight + this.laneGap) * getOverlayLaneCount() + getLanesTop() + (this.audioHeight + this.laneGap) * lane;
    }

    /**
     * requestLayout as well as invalidate, since the lane counts and so the height depend on these
     * clips.
     */
    public final void setAudioClips(List<AudioClip> audioClips) {
        this.audioClips = audioClips;
        requestLayout();
        invalidate();
    }

    /**
     * Only redraws: the video row has a fixed height, so the measured size does not depend on
     * these clips.
     */
    public final void setClips(List<Clip> clips) {
        this.clips = clips;
        invalidate();
    }

    public final void setListener(TimelineListener timelineListener) {
        this.listener = timelineListener;
    }

    public final void setMuted(boolean muted) {
        this.muted = muted;
        invalidate();
    }

    /**
     * The value is passed through coerceIn with 0 and getTotalDurationMs before comparing, and a
     * redraw happens only when the result differs from the current position.
     */
    public final void setPosition(long ms) {
        long clamped = RangesKt.coerceIn(ms, 0L, getTotalDurationMs());
        if (clamped != this.positionMs) {
            this.positionMs = clamped;
            invalidate();
        }
    }

    public final void setSelectedAudio(int index) {
        this.selectedAudio = index;
        invalidate();
    }

    public final void setSelectedVideo(int index) {
        this.selectedVideo = index;
        invalidate();
    }

    public final void setShowCutZone(boolean show) {
        this.showCutZone = show;
        invalidate();
    }

    public final void setSlipMode(boolean slipMode) {
        this.slipMode = slipMode;
        invalidate();
    }

    /**
     * Sum of getDuration over all video clips, which are laid from 0 with no gaps.
     */
    public final long getVideoTotalMs() {
        Iterator it = this.clips.iterator();
        long total = 0L;
        while (it.hasNext()) {
            total += ((Clip) it.next()).getDuration();
        }
        return total;
    }

    /**
     * Maps a timeline time to an x pixel so that positionMs lands on the centre line. Example:
     * width 1000, positionMs 5000 and pixelsPerMs 0.1 put 7000ms at x 700.
     */
    public final float timeToX(long ms) {
        float center = ((float) getWidth()) / 2.0f;
        return (ms - this.positionMs) * this.pixelsPerMs + center;
    }

    /**
     * Starts a 220ms decelerating animation from the current pixelsPerMs to the value coerceIn gives
     * for target, minZoom and maxZoom; any earlier zoom animation is cancelled first so only one drives
     * the scale.
     */
    public final void animateZoomTo(float target) {
        float clamped = RangesKt.coerceIn(target, this.minZoom, this.maxZoom);
        ValueAnimator running = this.zoomAnimator;
        if (running != null) {
            running.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(this.pixelsPerMs, clamped);
        animator.setDuration(220L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ZoomUpdateListener(this, animator, 1));
        animator.addListener(new ZoomEndListener(this, 8));
        animator.start();
        this.zoomAnimator = animator;
    }

    /**
     * Picks a zoom at which the farther of the project's start and end from the playhead fits in
     * half the width less the add button and 30dp, since the playhead sits in the centre. Projects
     * under 1000ms count as 1000ms. Example: playhead 2000 in a 10000ms project gives distances
     * 2000 and 8000, and 8000 goes to coerceAtLeast with 500.
     */
    public final void zoomToFit() {
        long total = Math.max(getTotalDurationMs(), 1000L);
        long position = this.positionMs;
        long span = RangesKt.coerceAtLeast(Math.max(position, total - position), 500L);
        animateZoomTo((getWidth() / 2.0f - this.buttonSize - dp(30.0f)) / span);
    }
}
