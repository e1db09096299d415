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
    public final Object invoke(Object obj) {
        Job job = (Job) obj;
        long j = this.eta;
        // A negative value means none is known.
        Integer eta = j >= 0L ? Integer.valueOf((int) j) : null;
        return Job.copy(job, null, this.message, this.progress, eta, false, false, null, null, false, null, 64639);
    }
}
