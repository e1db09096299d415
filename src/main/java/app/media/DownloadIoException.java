/*
 * A checked IOException subtype that carries only a message.
 */
package app.media;

import java.io.IOException;

public final class DownloadIoException extends IOException {
    public DownloadIoException(String message) {
        super(message);
    }
}
