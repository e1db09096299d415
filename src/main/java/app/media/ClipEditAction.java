package app.media;

import com.renvatra.capcutapp.MainActivity;

import kotlin.jvm.functions.Function0;

/** Edit actions on the selected video clip, chosen by kind; kind 1 duplicates it. */
public final class ClipEditAction implements Function0<Object> {
    public final MainActivity activity;
    public final int kind;

    public ClipEditAction(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                // MainActivityAction's duplicate branch inserts a copy of the selected clip (new id)
                // right after it, selects the copy and records undo.
                return new MainActivityAction(this.activity, 1).invoke();
            default:
                return kotlin.Unit.INSTANCE;
        }
    }
}
