package app.media;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Callback that does nothing. */
public final class UnitAction implements Function0<Object> {
    /**
     * Returns the same Unit value on each call, with no other effect.
     */
    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
