// Stand-in: media3 SystemHandlerWrapper.SystemMessage.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package util;

import android.os.Message;

public final class PooledMessage {
    public Message message;

    public void send() {
        message.sendToTarget();
    }
}
