/*
 * Adapts a posting object to the Executor interface, so each task goes to the handler supplied at
 * construction; kind decides how delegate is cast.
 */
package app.dispatch;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class DelegatingExecutor implements Executor {
    public final int kind;
    public final Object delegate;

    public DelegatingExecutor(Object delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final void execute(Runnable runnable) {
        // Kind 0 expects a util.HandlerWrapper and any other kind an android Handler; a delegate
        // of the wrong type throws ClassCastException each time execute runs.
        switch (this.kind) {
            case 0:
                ((util.HandlerWrapper) this.delegate).post(runnable);
                break;
            default:
                ((Handler) this.delegate).post(runnable);
                break;
        }
    }
}
