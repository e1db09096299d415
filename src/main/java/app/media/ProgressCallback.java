package app.media;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ProgressCallback implements A2.p_2 {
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

    /**
     * p1 must be a Float and p2 a String, or the cast fails. Views are updated on the UI thread,
     * since Android allows view changes only there.
     */
    @Override
    public final Object d(Object p1, Object p2) {
        float progress = (Float) p1;
        String message = (String) p2;
        activity.runOnUiThread(new ProgressUpdater(
                progress, progressBar, percentText, statusText, message));
        return o2.g_2.c;
    }
}
