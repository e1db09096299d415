/*
 * Runs one HTTP DELETE inside a coroutine. invoke builds a fresh copy bound to the caller's
 * continuation through create, then runs its body. The body opens the connection through
 * StemSeparator, reads the status code and disconnects in a finally block.
 */
package app.media;

import java.net.HttpURLConnection;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that sends a DELETE to url and returns the status code as an Integer. Error
 * statuses are returned, not thrown.
 */
public final class HttpDeleteCall extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String url;

    public HttpDeleteCall(String url, Continuation continuation) {
        super(2, continuation);
        this.url = url;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each call runs on its own instance, so this object only carries the url.
        return ((HttpDeleteCall) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new HttpDeleteCall(this.url, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // Rethrows when the coroutine was resumed with a failure instead of running the
            // request.
            ResultKt.throwOnFailure(result);
            HttpURLConnection connection = StemSeparator.openApiConnection(this.url, "DELETE");
            try {
                // getResponseCode sends the request and waits for the reply; the response body is
                // never read.
                return new Integer(connection.getResponseCode());
            } finally {
                connection.disconnect();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Lets checked I/O exceptions pass through unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
