package app.media;

public final class ProgressStateUpdater implements A2.l_2 {
    public final float progress;
    public final Integer eta;

    public ProgressStateUpdater(float progress, Integer eta) {
        this.progress = progress;
        this.eta = eta;
    }

    /**
     * progress is expected in 0..1. For example, 0.5 gives an overall progress of 0.5 × 0.75 +
     * 0.15 = 0.525.
     */
    @Override
    public final Object c(Object obj) {
        Job job = (Job) obj;
        float progress = this.progress;
        // Separation occupies the 15%..90% span of the job's overall progress.
        return Job.copy$default(job, null, T2.a_2.i((int) (100 * progress), "AI separating ", "%"), progress * 0.75F + 0.15F, this.eta, false, false, null, null, false, null, 64639);
    }
}
