/*
 * Executor whose mode chooses between discarding each task and running it at once on the calling
 * thread.
 */
package app.dispatch;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    public final int mode;

    public DirectExecutor(int mode) {
        this.mode = mode;
    }

    private final void discard(Runnable runnable) {}

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                // Mode 0 drops the task without running it.
                break;
            // Any nonzero mode runs the task synchronously, so it has finished before execute
            // returns.
            default:
                runnable.run();
                break;
        }
    }
}
