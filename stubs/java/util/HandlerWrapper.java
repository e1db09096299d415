// Stand-in: media3 HandlerWrapper (SystemHandlerWrapper).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package util;

import android.os.Handler;

public final class HandlerWrapper {
    public Handler handler;

    public static PooledMessage obtainPooledMessage() {
        return new PooledMessage();
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
