package app.media;

import functions.ResultFactory;

/**
 * Predicate matching an item's id against targetId. Cases 0 and 1 expect a PendingDownload, and
 * all others expect a Job. Any other type throws ClassCastException.
 */
public final class IdMatcher implements ResultFactory {
    public final int which;
    public final long targetId;

    public IdMatcher(int i, long j) {
        this.which = i;
        this.targetId = j;
    }

    @Override
    public final Object matches(Object obj) {
        switch (this.which) {
            case 0:
                return Boolean.valueOf(((PendingDownload) obj).id == this.targetId);
            case 1:
                return Boolean.valueOf(((PendingDownload) obj).id == this.targetId);
            case 2:
                return Boolean.valueOf(((Job) obj).id == this.targetId);
            default:
                return (((Job) obj).id == this.targetId);
        }
    }
}
