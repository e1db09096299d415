/*
 * Holds one download job's state as an immutable value: its project, source URL and title,
 * quality, and the progress fields that change while it runs. Updates are made by building a new
 * instance with copy, which takes selected progress fields from its arguments and keeps the rest
 * from the source. The equals, hashCode and toString methods all cover every field.
 */
package app.media;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class PendingDownload {
    public final long id;
    public final String projectId;
    public final String projectName;
    public final String url;
    public final String title;
    public final ExportResolution quality;
    public final String status;
    public final float progress;
    public final long etaSec;
    public final boolean done;
    public final boolean failed;
    public final String error;
    public final File file;
    public final boolean applied;

    /**
     * projectId, projectName, quality and status must be non-null and throw otherwise. url, title,
     * error and file may be null.
     */
    public PendingDownload(long id, String projectId, String projectName, String url, String title, ExportResolution quality, String status, float progress, long etaSec, boolean done, boolean failed, String error, File file, boolean applied) {
        Intrinsics.checkNotNullParameter(projectId, "projectId");
        Intrinsics.checkNotNullParameter(projectName, "projectName");
        Intrinsics.checkNotNullParameter(quality, "quality");
        Intrinsics.checkNotNullParameter(status, "status");
        this.id = id;
        this.projectId = projectId;
        this.projectName = projectName;
        this.url = url;
        this.title = title;
        this.quality = quality;
        this.status = status;
        this.progress = progress;
        this.etaSec = etaSec;
        this.done = done;
        this.failed = failed;
        this.error = error;
        this.file = file;
        this.applied = applied;
    }

    /**
     * Each set bit in mask keeps the source's value instead of the argument: 64 for status, 128
     * progress, 256 etaSec, 512 done, 1024 failed, 2048 error and 4096 file. For example, mask
     * 64|256 = 320 keeps status and ETA and takes progress, done, failed, error and file from the
     * arguments. id, projectId, projectName, url, title, quality and applied are always copied
     * from source.
     */
    public static PendingDownload copy(PendingDownload source, String status, float progress, long etaSec, boolean done, boolean failed, String error, File file, int mask) {
        long id = source.id;
        String projectId = source.projectId;
        String projectName = source.projectName;
        String url = source.url;
        String title = source.title;
        ExportResolution exportResolution = source.quality;
        if ((mask & 64) != 0) {
            status = source.status;
        }
        String newStatus = status;
        if ((mask & 128) != 0) {
            progress = source.progress;
        }
        float newProgress = progress;
        long newEtaSec = (mask & 256) != 0 ? source.etaSec : etaSec;
        boolean newDone = (mask & 512) != 0 ? source.done : done;
        boolean newFailed = (mask & 1024) != 0 ? source.failed : failed;
        String newError = (mask & 2048) != 0 ? source.error : error;
        File newFile = (mask & 4096) != 0 ? source.file : file;
        boolean applied = source.applied;
        source.getClass();
        Intrinsics.checkNotNullParameter(projectId, "projectId");
        Intrinsics.checkNotNullParameter(projectName, "projectName");
        Intrinsics.checkNotNullParameter(exportResolution, "quality");
        // A null status argument passed with bit 64 clear throws here, since status is required.
        Intrinsics.checkNotNullParameter(newStatus, "status");
        return new PendingDownload(id, projectId, projectName, url, title, exportResolution, newStatus, newProgress, newEtaSec, newDone, newFailed, newError, newFile, applied);
    }

    /**
     * A job counts as running until either done or failed is set.
     */
    public final boolean isRunning() {
        return (this.done || this.failed) ? false : true;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PendingDownload)) {
            return false;
        }
        PendingDownload pendingDownload = (PendingDownload) other;
        if (this.id != pendingDownload.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.projectId, pendingDownload.projectId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.projectName, pendingDownload.projectName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, pendingDownload.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, pendingDownload.title)) {
            return false;
        }
        if (this.quality != pendingDownload.quality) {
            return false;
        }
        if (!Intrinsics.areEqual(this.status, pendingDownload.status)) {
            return false;
        }
        // Float.compare treats two NaN progress values as equal, which agrees with Float.hashCode
        // in hashCode below.
        if (Float.compare(this.progress, pendingDownload.progress) != 0) {
            return false;
        }
        if (this.etaSec != pendingDownload.etaSec) {
            return false;
        }
        if (this.done != pendingDownload.done) {
            return false;
        }
        if (this.failed != pendingDownload.failed) {
            return false;
        }
        if (!Intrinsics.areEqual(this.error, pendingDownload.error)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.file, pendingDownload.file)) {
            return false;
        }
        return this.applied == pendingDownload.applied;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in declaration order as (hash + fieldHash) * 31, with null strings,
        // error and file counting as 0. Objects that are equal by equals therefore always give
        // equal hashes.
        int textHash = hashStep((this.quality.hashCode() + hashStep(hashStep(hashStep(hashStep(Long.hashCode(this.id) * 31, 31, this.projectId), 31, this.projectName), 31, this.url), 31, this.title)) * 31, 31, this.status);
        int stateHash = (Boolean.hashCode(this.failed) + ((Boolean.hashCode(this.done) + ((Long.hashCode(this.etaSec) + ((Float.hashCode(this.progress) + textHash) * 31)) * 31)) * 31)) * 31;
        String error = this.error;
        File file = this.file;
        return Boolean.hashCode(this.applied) + (((file != null ? file.hashCode() : 0) + ((stateHash + (error == null ? 0 : error.hashCode())) * 31)) * 31);
    }

    /** One step of the hash: (hash + text's hash) * multiplier, a null text counting as 0. */
    private static int hashStep(int hash, int multiplier, String text) {
        return (hash + (text == null ? 0 : text.hashCode())) * multiplier;
    }

    @Override
    public final String toString() {
        // Lists all fourteen fields by name, in declaration order.
        return "Job(id=" + this.id + ", projectId=" + this.projectId + ", projectName=" + this.projectName + ", url=" + this.url + ", title=" + this.title + ", quality=" + this.quality + ", status=" + this.status + ", progress=" + this.progress + ", etaSec=" + this.etaSec + ", done=" + this.done + ", failed=" + this.failed + ", error=" + this.error + ", file=" + this.file + ", applied=" + this.applied + ")";
    }
}
