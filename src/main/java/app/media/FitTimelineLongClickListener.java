/*
 * Long-press handler that zooms MainActivity's timeline so the whole project fits, then shows a
 * message saying so. Both switch branches run these same steps, so the value of kind does not
 * change the outcome.
 */
package app.media;

import android.view.View;

import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.TimelineView;

public final class FitTimelineLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final MainActivity activity;

    public FitTimelineLongClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                TimelineView timeline = activity.timeline;
                timeline.zoomToFit();
                activity.showMessage("Whole project fits the screen");
                // Returning true consumes the long press, so no ordinary click is delivered for
                // the same touch.
                return true;
            }
            default: {
                MainActivity activity = this.activity;
                TimelineView timeline = activity.timeline;
                timeline.zoomToFit();
                activity.showMessage("Whole project fits the screen");
                return true;
            }
        }
    }
}
