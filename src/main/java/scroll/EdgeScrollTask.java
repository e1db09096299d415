package scroll;

import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.TimelineView;

/**
 * While a clip drag holds the finger in an edge strip of the timeline, the timeline scrolls that
 * way each frame (faster the deeper the finger is in the strip) and the drag follows.
 */
public final class EdgeScrollTask implements Runnable {

    public final TimelineView view;

    public final int kind;

    public EdgeScrollTask(TimelineView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TimelineView view = this.view;
        if (!view.edgeScrolling) {
            return;
        }
        float zone = TimelineView.edgeZoneOf(view);
        float depth;
        if (view.touchX < zone) {
            depth = -(zone - view.touchX) / zone;
        } else if (view.touchX > view.getWidth() - zone) {
            depth = (view.touchX - (view.getWidth() - zone)) / zone;
        } else {
            // The finger left the strip: scrolling stops until it enters one again.
            view.edgeScrolling = false;
            return;
        }
        // Up to 18dp per frame at the very edge.
        long step = (long) (depth * view.dp(18.0f) / view.pixelsPerMs);
        long position = Math.max(0L, Math.min(view.positionMs + step, view.getTotalDurationMs() + 60000L));
        view.setPosition(position);
        view.applyDrag();
        if (view.listener != null) {
            ((MainActivity) view.listener).pendingRefresh = true;
        }
        view.invalidate();
        view.postOnAnimation(this);
    }
}
