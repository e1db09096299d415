/*
 * Predicate that tests whether an item's id equals targetId, with which choosing the item type: 0
 * and 1 read a PendingDownload id, 2 and any other value read a Job jobId. An item of another type
 * makes the cast throw ClassCastException.
 */
package app.media;

import kotlin.jvm.functions.Function1;

public final class IdMatcher implements Function1<Object, Boolean> {
    public final int which;
    public final long targetId;

    public IdMatcher(int which, long targetId) {
        this.which = which;
        this.targetId = targetId;
    }

    @Override
    public final Boolean invoke(Object item) {
        switch (this.which) {
            case 0:
                return Boolean.valueOf(((PendingDownload) item).id == this.targetId);
            case 1:
                return Boolean.valueOf(((PendingDownload) item).id == this.targetId);
            case 2:
                return Boolean.valueOf(((Job) item).jobId == this.targetId);
            default:
                return (((Job) item).jobId == this.targetId);
        }
    }
}
