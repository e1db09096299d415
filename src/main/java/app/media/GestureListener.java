package app.media;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renvatra.capcutapp.TimelineView;

/**
 * Gestures on the timeline outside a clip drag: a scroll moves the position under the playhead, a
 * fling lets it coast (TimelineView.computeScroll steps it), a tap goes to TimelineView.onTap.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    public final TimelineView view;

    public GestureListener(TimelineView view) {
        this.view = view;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        TimelineView view = this.view;
        view.hasMoved = true;
        view.isUserScrolling = true;
        // Dragging the strip left moves later times under the playhead.
        long position = view.positionMs + (long) (distanceX / view.pixelsPerMs);
        view.setPosition(Math.max(0L, Math.min(position, view.getTotalDurationMs())));
        TimelineListener listener = view.listener;
        if (listener != null) {
            listener.onTimelineScroll(view.positionMs);
        }
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        TimelineView view = this.view;
        int start = (int) (view.positionMs * view.pixelsPerMs);
        int max = (int) (view.getTotalDurationMs() * view.pixelsPerMs);
        view.scroller.fling(start, 0, (int) -velocityX, 0, 0, Math.max(0, max), 0, 0);
        view.scrolling = true;
        view.isFlinging = true;
        view.postInvalidateOnAnimation();
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        TimelineView.onTap(this.view, e.getX(), e.getY());
        return true;
    }
}
