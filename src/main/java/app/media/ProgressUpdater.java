/*
 * Writes one progress update to a progress bar and two text views; because it touches views, it
 * must run on the UI thread.
 */
package app.media;

import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import kotlin.ranges.RangesKt;

public final class ProgressUpdater implements Runnable {
    public final float progress;
    public final LinearProgressIndicator progressBar;
    public final TextView percentText;
    public final TextView statusText;
    public final String message;

    public ProgressUpdater(
            float progress,
            LinearProgressIndicator progressBar,
            TextView percentText,
            TextView statusText,
            String message
    ) {
        this.progress = progress;
        this.progressBar = progressBar;
        this.percentText = percentText;
        this.statusText = statusText;
        this.message = message;
    }

    @Override
    public final void run() {
        // Truncated, then clamped to 0–100: 0.456 gives 45 and "45%", 1.3 gives 100, and a
        // negative value gives 0.
        int percent = RangesKt.coerceIn(
                (int) (progress * 100f), 0, 100
        );
        // true animates the bar to the new value.
        progressBar.setProgressCompat(percent, true);
        String text = percent + "%";
        percentText.setText(text);
        statusText.setText(message);
    }
}
