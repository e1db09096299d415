package app.media;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.renvatra.capcutapp.MainActivity;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class ScaleTouchListener implements View.OnTouchListener {
    public final MainActivity activity;
    public final ScaleGestureDetector scaleDetector;

    public ScaleTouchListener(MainActivity activity, ScaleGestureDetector scaleDetector) {
        this.activity = activity;
        this.scaleDetector = scaleDetector;
    }

    // Drags the selected overlay (a layer with isVideo) on the preview; touches are only handled while such a clip is selected.
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        MainActivity activity = this.activity;
        ArrayList clips = activity.audioClips;
        // Only a selected clip with isVideo set can be dragged. Otherwise false is returned, so
        // the event passes on and the scale detector is not fed.
        AudioClip clip = (AudioClip) CollectionsKt.getOrNull(clips, activity.selectedAudio);
        boolean handled = false;
        if (clip == null) {
            return false;
        } else {
            if (!clip.isVideo) {
                clip = null;
            }

            if (clip == null) {
                return false;
            } else {
                // Returning true for the down event is what keeps the rest of the gesture coming
                // to this listener.
                handled = true;
                int action = event.getActionMasked();
                DualPlayerController player;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Captures the state at gesture start, to compare with the state when the
                        // gesture ends.
                        activity.pendingSnapshot = activity.takeSnapshot();
                        player = activity.player;
                        if (player == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("player");
                            throw null;
                        }

                        if (player.isActive()) {
                            player = activity.player;
                            if (player == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("player");
                                throw null;
                            }

                            player.pause();
                        }

                        activity.lastTouchX = event.getX(0);
                        activity.lastTouchY = event.getY(0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Cleared before comparing, so a repeated up or cancel does nothing.
                        TimelineSnapshot snapshot = activity.pendingSnapshot;
                        activity.pendingSnapshot = null;
                        // A gesture that moved or scaled the overlay is recorded for undo with the
                        // state from before it.
                        if (snapshot != null && !snapshot.equals(activity.takeSnapshot())) {
                            activity.pushUndo(snapshot);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Skipped during multi-touch or an active pinch, so scaling does not also
                        // move the clip.
                        if (event.getPointerCount() == 1 && !this.scaleDetector.isInProgress()) {
                            float[] transform = activity.previewRect();
                            // The pixel delta is divided by transform[2] or transform[3] and
                            // clamped to 0..1. A 50px move with transform[2] of 500 adds 0.1 to
                            // posX.
                            clip.posX = RangesKt.coerceIn(clip.posX + (event.getX(0) - activity.lastTouchX) / transform[2], 0.0F, 1.0F);
                            clip.posY = RangesKt.coerceIn(clip.posY + (event.getY(0) - activity.lastTouchY) / transform[3], 0.0F, 1.0F);
                            activity.lastTouchX = event.getX(0);
                            activity.lastTouchY = event.getY(0);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Re-read after a pointer goes down or up, so the next move does not jump
                        // by the distance between fingers. A pointer up still holds the lifted
                        // finger; when that is the first one, the next finger is the one that stays.
                        int kept = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
                        activity.lastTouchX = event.getX(kept);
                        activity.lastTouchY = event.getY(kept);
                }

                // Fed every event, including the ones handled above, so pinch detection sees the
                // whole gesture.
                this.scaleDetector.onTouchEvent(event);
                return handled;
            }
        }
    }
}
