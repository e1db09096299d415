package app.media;

import kotlin.jvm.functions.Function1;

/**
 * Predicate matching an item's id against targetId. Cases 0 and 1 expect a PendingDownload, and
 * all others expect a Job. Any other type throws ClassCastException.
 */
public final class IdMatcher implements Function1<Object, Boolean> {
    public final int which;
    public final long targetId;

    public IdMatcher(int i, long j) {
        this.which = i;
        this.targetId = j;
    }

    @Override
    public final Boolean invoke(Object obj) {
        switch (this.which) {
            case 0:
                return Boolean.valueOf(((PendingDownload) obj).id == this.targetId);
            case 1:
                return Boolean.valueOf(((PendingDownload) obj).id == this.targetId);
            case 2:
                return Boolean.valueOf(((Job) obj).jobId == this.targetId);
            default:
                return (((Job) obj).jobId == this.targetId);
        }
    }
}
