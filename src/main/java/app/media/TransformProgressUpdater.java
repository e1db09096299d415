/*
 * Runs on the activity's handler and reschedules itself to keep an export's progress bar and
 * percentage text current. Each run first checks that its transformer is still the activity's
 * activeTransformer; once that changes, the chain stops because the task is not posted again.
 */
package app.media;

import android.widget.TextView;

import androidx.media3.transformer.ProgressHolder;
import androidx.media3.transformer.Transformer;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.renvatra.capcutapp.MainActivity;

/**
 * Polls the transformer's progress every 250 ms while it is the activity's active export.
 */
public final class TransformProgressUpdater implements Runnable {
    public final MainActivity activity;
    public final Transformer transformer;
    public final ProgressHolder progressHolder;
    public final LinearProgressIndicator progressBar;
    public final TextView progressText;

    public TransformProgressUpdater(MainActivity activity, Transformer transformer, ProgressHolder progressHolder, LinearProgressIndicator progressBar, TextView progressText) {
        this.activity = activity;
        this.transformer = transformer;
        this.progressHolder = progressHolder;
        this.progressBar = progressBar;
        this.progressText = progressText;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity activity = this.activity;
        // Clearing or replacing activeTransformer ends the polling, because this return skips the
        // next postDelayed.
        if (activity.activeTransformer != this.transformer) {
            return;
        }
        ProgressHolder holder = this.progressHolder;
        Transformer current = this.transformer;

        // getProgress must run on the transformer's own looper thread (the handler's); it fills the
        // holder only when it returns PROGRESS_STATE_AVAILABLE (2).
        int progressState = current.getProgress(holder);

        if (progressState == Transformer.PROGRESS_STATE_AVAILABLE) {
            int progress = holder.progress;
            // The bar update is animated, and the text below shows the same value with a percent
            // sign, for example 42%.
            this.progressBar.setProgressCompat(progress, true);
            TextView tv = this.progressText;
            tv.setText(holder.progress + "%");
        }
        // Posted again whether or not progress was available, so a transformer that has not yet
        // reported progress is checked again 250 ms later.
        activity.handler.postDelayed(this, 250L);
    }
}
