package app.media;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.renvatra.capcutapp.MainActivity;

/**
 * Polls the transformer's progress every 250 ms while it is the activity's active export.
 */
public final class TransformProgressUpdater implements Runnable {
    public final MainActivity activity;
    public final p1.Z_2 transformer;
    public final Q2.j progressHolder;
    public final LinearProgressIndicator progressBar;
    public final TextView progressText;

    public TransformProgressUpdater(MainActivity activity, p1.Z_2 transformer, Q2.j progressHolder, LinearProgressIndicator progressBar, TextView progressText) {
        this.activity = activity;
        this.transformer = transformer;
        this.progressHolder = progressHolder;
        this.progressBar = progressBar;
        this.progressText = progressText;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity activity = this.activity;
        // When another transformer or none is active, returning before the repost ends the polling
        // loop.
        if (activity.activeTransformer != this.transformer) {
            return;
        }
        Q2.j holder = this.progressHolder;
        p1.Z_2 current = this.transformer;

        // The transformer may only be read on its own looper's thread.
        if (Looper.myLooper() != current.j_2) {
            throw new IllegalStateException("Transformer is accessed on the wrong thread.");
        }

        int transformerState = current.t;
        // 2 means a progress value is available
        int progressState = 3;
        // States 1 to 4, 5 and 6 yield no percentage; only the session's own state can report one.
        if (!(transformerState == 1 || transformerState == 2 || transformerState == 3 || transformerState == 4)) {
            if (transformerState == 5 || transformerState == 6) {
                progressState = 1;
            } else {
                p1.d0_2 session = current.p;
                if (session == null) {
                    progressState = 0;
                } else if (session.A) {
                    progressState = 0;
                } else {
                    // The percentage is read under the same lock as the state, so the two agree.
                    synchronized (session.r) {
                        progressState = session.y;
                        if (progressState == 2) {
                            holder.a = session.z;
                        }
                    }
                }
            }
        }

        if (progressState == 2) {
            int progress = holder.a;
            this.progressBar.b(progress, true);
            TextView tv = this.progressText;
            tv.setText(holder.a + "%");
        }
        // Reposts even when no percentage was read, so polling continues until the check at the
        // top fails.
        activity.handler.postDelayed(this, 250L);
    }
}
