/*
 * Wraps a MainActivity call in a Runnable so it can be posted and run later; the mode fixed at
 * construction picks the call, and every nonzero mode takes the picker path.
 */
package app.media;

import com.renvatra.capcutapp.MainActivity;

/** Deferred MainActivity action: mode 0 refreshes, otherwise opens the ADD picker. */
public final class ActivityActionRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public ActivityActionRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override public final void run() {
        final MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.refreshUi();
                return;
            default:
                activity.openPicker(AddTarget.ADD);
                return;
        }
    }
}
