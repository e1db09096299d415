/*
 * Holds the suspended state of AddOnInstaller.installAddons between resumptions. invokeSuspend
 * stores the resumed value and sets the sign bit of labelBits to mark a resumption. It then
 * re-enters installAddons with this same object, so it is not null.
 */
package app.media;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class ContinuationState extends ContinuationImpl {
    public Object input;
    public int labelBits;
    public Object lastValue;
    public final AddOnInstaller owner;
    public Mutex mutex;

    public ContinuationState(AddOnInstaller addOnInstaller, Continuation continuation) {
        super(continuation);
        this.owner = addOnInstaller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.input = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.installAddons(null, this);
    }
}
