/*
 * Takes a Float progress and a String message, possibly on a background thread, and hands them to
 * a ProgressUpdater through runOnUiThread so the views change on the UI thread. report routes a
 * three-argument callback into the same path.
 */
package app.media;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ProgressCallback implements Function2<Object, Object, Object> {
    public final Activity activity;
    public final LinearProgressIndicator progressBar;
    public final TextView percentText;
    public final TextView statusText;

    public ProgressCallback(
            Activity activity,
            LinearProgressIndicator progressBar,
            TextView percentText,
            TextView statusText
    ) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.percentText = percentText;
        this.statusText = statusText;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // p1 must be a non-null Float; anything else fails at the cast or the unboxing.
        float progress = (Float) p1;
        String message = (String) p2;
        // The values are captured in the ProgressUpdater, so later calls don't alter an update
        // already handed over.
        activity.runOnUiThread(new ProgressUpdater(
                progress, progressBar, percentText, statusText, message));
        return Unit.INSTANCE;
    }

    /** The same update in the downloader's callback shape; the eta is not shown. */
    public final void report(float progress, long etaSec, String message) {
        invoke(progress, message);
    }
}
