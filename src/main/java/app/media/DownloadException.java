/*
 * An IOException for a failed download, such as the non-2xx HTTP response that FileDownloader
 * rejects.
 */
package app.media;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadException extends IOException {
    public DownloadException(String msg) {
        super(msg);
        Intrinsics.checkNotNullParameter(msg, "msg");
    }

    public DownloadException(String message, int unused) {
        super(message);
    }
}
