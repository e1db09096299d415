/*
 * Forwards each frame of a zoom ValueAnimator to the timeline: the animated Float becomes the
 * view's pixelsPerMs and the view is invalidated so it redraws at that scale.
 */
package zoom;

import android.animation.ValueAnimator;

import com.renvatra.capcutapp.TimelineView;

/** Each step of a zoom animation becomes the timeline's pixelsPerMs. */
public final class ZoomUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final TimelineView view;

    public final ValueAnimator animator;

    public final int kind;

    public ZoomUpdateListener(TimelineView view, ValueAnimator animator, int kind) {
        this.view = view;
        this.animator = animator;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Reads the held animator, not the argument; it must animate floats, or this cast throws
        // ClassCastException.
        this.view.pixelsPerMs = ((Float) this.animator.getAnimatedValue()).floatValue();
        this.view.invalidate();
    }
}
