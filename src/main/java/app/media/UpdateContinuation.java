/*
 * Resume state for StemSeparator.downloadStem on owner. result holds the value that the call
 * resumes with, and label's sign bit marks the call as a resume, so downloadStem continues from
 * its saved step.
 */
package app.media;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final StemSeparator owner;

    public UpdateContinuation(StemSeparator stemSeparator, Continuation continuation) {
        super(continuation);
        this.owner = stemSeparator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.downloadStem(null, null, null, this);
    }
}
