package app.media;

import android.view.ScaleGestureDetector;

import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.TimelineView;

/**
 * Pinch handling. Kind 1: the timeline's zoom (pixelsPerMs between minZoom and maxZoom). Kind 0:
 * the size of the selected overlay on the editor's preview.
 */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final Object owner;

    public final int kind;

    public ScaleListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        if (this.kind == 1) {
            TimelineView view = (TimelineView) this.owner;
            view.pixelsPerMs = Math.max(view.minZoom, Math.min(view.maxZoom, view.pixelsPerMs * factor));
            view.invalidate();
            return true;
        }
        MainActivity activity = (MainActivity) this.owner;
        AudioClip clip = activity.selectedLayer();
        if (clip == null || !clip.isVideo) {
            return false;
        }
        // An overlay stays between a tenth and the full width of the canvas.
        clip.scale = Math.max(0.1f, Math.min(1.0f, clip.scale * factor));
        activity.pendingRefresh = true;
        return true;
    }
}
