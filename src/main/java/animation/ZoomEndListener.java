package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.renvatra.capcutapp.TimelineView;

/** A finished or cancelled zoom animation is dropped from the timeline. */
public final class ZoomEndListener extends AnimatorListenerAdapter {

    public final TimelineView view;

    public final int kind;

    public ZoomEndListener(TimelineView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (this.view.zoomAnimator == animation) {
            this.view.zoomAnimator = null;
        }
        this.view.invalidate();
    }
}
