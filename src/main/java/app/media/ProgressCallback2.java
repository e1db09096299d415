package app.media;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/**
 * The yt-dlp progress callback of one download job (kind 0): (percent 0..100, eta in seconds or
 * -1, output line). It shows "Downloading N%" on the job; the job is updated only when the whole
 * percent changes, so the many progress lines of a fast download do not flood the UI thread.
 */
public final class ProgressCallback2 implements Function3<Float, Long, String, Unit> {
    public final PendingDownload request;
    public final int kind;
    private int lastPercent = -1;

    public ProgressCallback2(PendingDownload request, int kind) {
        this.request = request;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Float percent, Long etaSec, String line) {
        int whole = (int) Math.max(0f, Math.min(100f, percent));
        if (whole == this.lastPercent) {
            return Unit.INSTANCE;
        }
        this.lastPercent = whole;
        float progress = whole / 100f;
        long eta = etaSec;
        // Mask 7680 keeps done, failed, error and file.
        Function1<Object, Object> update = job -> PendingDownload.copy((PendingDownload) job, "Downloading " + whole + "%", progress, eta, false, false, null, null, 7680);
        DownloadJobs.updateJob(this.request.id, update);
        return Unit.INSTANCE;
    }
}
