package app.media;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The action of one storage panel row; its button runs it through ActivityClickListener. */
public final class RowHolder {
    public final Function0<Unit> action;

    public RowHolder(Runnable action) {
        this.action = () -> {
            action.run();
            return Unit.INSTANCE;
        };
    }
}
