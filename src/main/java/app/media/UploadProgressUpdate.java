/*
 * Maps a Job to a copy carrying the text "Uploading N%" and the value 0.15 * progress. Progress
 * 0.5 gives "Uploading 50%" and 0.075. The percent is truncated, so 0.999 shows 99%.
 */
package app.media;

import kotlin.jvm.functions.Function1;

public final class UploadProgressUpdate implements Function1 {
    public final float progress;

    public UploadProgressUpdate(float progress) {
        this.progress = progress;
    }

    @Override
    public final Object invoke(Object obj) {
        Job job = (Job) obj;
        return Job.copy(job,
                null,
                "Uploading " + (int) (100 *
                        this.progress) + "%", 0.15f *
                this.progress, null, false, false, null, null, false, null, 0xFE7F);
    }
}
