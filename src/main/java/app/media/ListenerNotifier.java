/*
 * Runnable that calls every registered no-argument listener in one shared list chosen by which: 0
 * for DownloadJobs, 1 for LicenceManager, 2 for UpdateChecker, 3 for StemSeparator; any other
 * value does nothing.
 */
package app.media;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

public final class ListenerNotifier implements Runnable {
    public final int which;

    public ListenerNotifier(int which) {
        this.which = which;
    }

    private final void noOp() {}

    @Override
    public final void run() {
        if (this.which != 0) {
            if (which != 1) {
                if (which != 2) {
                    if (which == 3) {
                        // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or
                        // removed during a callback do not disturb this pass.
                        for (Function0 listener : (CopyOnWriteArrayList<Function0>) StemSeparator.listeners) {
                            listener.invoke();
                        }
                    }
                } else {
                    for (Function0 listener : (CopyOnWriteArrayList<Function0>) UpdateChecker.listeners) {
                        listener.invoke();
                    }
                }
            } else {
                for (Function0 listener : LicenceManager.listeners) {
                    listener.invoke();
                }
            }
        } else {
            for (Function0 listener : (CopyOnWriteArrayList<Function0>) DownloadJobs.listeners) {
                listener.invoke();
            }
        }
    }
}
