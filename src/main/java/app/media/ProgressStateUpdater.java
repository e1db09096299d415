/*
 * Maps a stem separation Job to a copy whose message and overall progress reflect a separation
 * fraction between 0 and 1.
 */
package app.media;

import kotlin.jvm.functions.Function1;

public final class ProgressStateUpdater implements Function1 {
    public final float progress;
    public final Integer eta;

    public ProgressStateUpdater(float progress, Integer eta) {
        this.progress = progress;
        this.eta = eta;
    }

    @Override
    public final Object invoke(Object obj) {
        Job job = (Job) obj;
        // Example: 0.5 gives the message "AI separating 50%" and overall progress 0.5 × 0.75 +
        // 0.15 = 0.525.
        float progress = this.progress;
        // Separation occupies the 15%..90% span of the job's overall progress.
        return Job.copy(job, null, "AI separating " + (int) (100 * progress) + "%", progress * 0.75F + 0.15F, this.eta, false, false, null, null, false, null, 64639);
    }
}
