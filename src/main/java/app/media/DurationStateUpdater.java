/*
 * Maps a Job to a copy carrying a new status message, progress value and remaining-time estimate,
 * for use as a state update function.
 */
package app.media;

import kotlin.jvm.functions.Function1;

public final class DurationStateUpdater implements Function1 {
    public final String message;
    public final float progress;
    public final long eta;

    public DurationStateUpdater(float progress, long eta, String message) {
        this.message = message;
        this.progress = progress;
        this.eta = eta;
    }

    @Override
    public final Object invoke(Object item) {
        Job job = (Job) item;
        // Example: an eta of 42 becomes Integer 42, while -1 becomes null.
        long seconds = this.eta;
        // A negative value means none is known.
        Integer etaSec = seconds >= 0L ? Integer.valueOf((int) seconds) : null;
        return Job.copy(job, null, this.message, this.progress, etaSec, false, false, null, null, false, null, 64639);
    }
}
