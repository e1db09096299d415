/*
 * A Kotlin one-argument function bound to one Job. In mode 0 it takes a float progress and passes
 * StemSeparator an UploadProgressUpdate for the job's id. In any other mode it reports whether the
 * argument Job has the same jobId.
 */
package app.media;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StateFilterFunction implements Function1 {
    public final int mode;
    public final Job job;

    public StateFilterFunction(Job job, int mode) {
        this.mode = mode;
        this.job = job;
    }

    @Override
    public final Object invoke(Object obj) {
        Job boundJob = job;
        switch (mode) {
            case 0:
                float progress = (float) obj;
                StemSeparator.INSTANCE.updateJob(boundJob.jobId, new UploadProgressUpdate(progress));
                return Unit.INSTANCE;
            default:
                Job other = (Job) obj;
                return other.jobId == boundJob.jobId;
        }
    }
}
