package app.media;

import java.io.File;

import kotlin.jvm.functions.Function1;

/**
 * Job transform (kind 0): the download is done and saved; the job keeps the finished file.
 */
public final class DoneResultProvider implements Function1<Object, Object> {
    public final File file;
    public final int kind;

    public DoneResultProvider(File file, int kind) {
        this.file = file;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object job) {
        return PendingDownload.copy((PendingDownload) job, "Done", 1.0F, 0L, true, false, null, this.file, 0);
    }
}
