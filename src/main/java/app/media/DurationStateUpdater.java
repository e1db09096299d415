package app.media;

public final class DurationStateUpdater implements A2.l_2 {
    public final String message;
    public final float progress;
    public final long eta;

    public DurationStateUpdater(float progress, long eta, String message) {
        this.message = message;
        this.progress = progress;
        this.eta = eta;
    }

    @Override
    public final Object c(Object obj) {
        Job job = (Job) obj;
        long j = this.eta;
        // A negative value means none is known.
        Integer eta = j >= 0L ? Integer.valueOf((int) j) : null;
        return Job.copy$default(job, null, this.message, this.progress, eta, false, false, null, null, false, null, 64639);
    }
}
