/*
 * Coroutine body that fetches a URL with HTTP GET and writes the response body to a destination
 * file. invoke builds a fresh instance through create, bound to the given continuation, and runs
 * invokeSuspend once with Unit as the resumed value. invokeSuspend opens the connection through
 * StemSeparator.openApiConnection and rejects any status outside 200–299 with DownloadException.
 * It streams the body into a sibling ".part" file and renames that file over the destination. Any
 * throwable, checked or not, leaves through sneakyThrow unchanged.
 */
package app.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class FileDownloader extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final String url;
    public final File destination;

    public FileDownloader(String url, File destination, Continuation completion) {
        super(2, completion);
        this.url = url;
        this.destination = destination;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        // create copies url and destination into a new instance, so each invocation runs with its
        // own continuation.
        FileDownloader task = (FileDownloader)this.create(scope, completion);
        Unit unit = Unit.INSTANCE;
        // The body has no suspension points, so the whole download runs here, on the caller's
        // thread, before Unit is returned.
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new FileDownloader(this.url, this.destination, completion);
    }

    // Downloads into a ".part" file next to the destination and renames it once complete.
    @Override
    public final Object invokeSuspend(Object result) {
        try {
            File destination = this.destination;
            // Rethrows at once if the coroutine was resumed with a failure result.
            ResultKt.throwOnFailure(result);
            HttpURLConnection connection = StemSeparator.openApiConnection(this.url, "GET");
            try {
                int responseCode = connection.getResponseCode();
                // Any 2xx code passes, for example 204. A code such as 199 or 304 throws.
                if (200 > responseCode || responseCode >= 300) {
                    throw new DownloadException("Download failed (" + connection.getResponseCode() + ")");
                }

                // Writing to a sibling file leaves the destination untouched until the copy
                // finishes. A failed copy leaves only the ".part" file behind.
                File partFile = new File(destination.getParentFile(), destination.getName() + ".part");
                InputStream input = connection.getInputStream();
                try {
                    FileOutputStream output = new FileOutputStream(partFile);
                    try {
                        Intrinsics.checkNotNull(input);
                        // Copies in 64 KiB chunks until the input stream ends.
                        ByteStreamsKt.copyTo(input, output, 65536);
                    } catch (Throwable t) {
                        // closeFinally closes the stream and adds any close error to t as
                        // suppressed, so the copy error is the one that propagates.
                        CloseableKt.closeFinally(output, t);
                        throw t;
                    }
                    CloseableKt.closeFinally(output, null);
                } catch (Throwable t) {
                    CloseableKt.closeFinally(input, t);
                    throw t;
                }
                CloseableKt.closeFinally(input, null);
                // File.renameTo signals failure by returning false rather than throwing, so that
                // result is turned into an IOException here.
                if (!partFile.renameTo(destination)) {
                    throw new IOException("Could not save the result");
                }
            } finally {
                // Runs on success and on every failure path, after the streams are already closed.
                connection.disconnect();
            }

            return Unit.INSTANCE;
        } catch (Throwable t) {
            // The original throwable, for example a DownloadException, reaches the caller with its
            // own type rather than wrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown as it is. The return type
        // only lets callers write "throw".
        throw (T) thrown;
    }
}
