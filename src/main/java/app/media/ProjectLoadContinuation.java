/*
 * Resume state for StemSeparator.runSeparation. The L$ fields keep its locals across a suspension,
 * result holds the resume value, and label's sign bit marks the call as a resume.
 */
package app.media;

import java.io.File;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProjectLoadContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public File L$2;
    public String L$3;
    public int label;
    public Object result;

    public ProjectLoadContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return StemSeparator.runSeparation(null, null, this);
    }
}
