package app.media;

import java.net.HttpURLConnection;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that sends a DELETE to $url and returns the status code as an Integer. Error
 * statuses are returned, not thrown.
 */
public final class HttpDeleteCall extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $url;

    public HttpDeleteCall(String str, Continuation continuation) {
        super(2, continuation);
        this.$url = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((HttpDeleteCall) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new HttpDeleteCall(this.$url, continuation);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        try {
            // A failure passed into the resumed coroutine is rethrown before any request is made.
            ResultKt.throwOnFailure($result);
            HttpURLConnection openApiConnection = StemSeparator.openApiConnection(this.$url, "DELETE");
            try {
                return new Integer(openApiConnection.getResponseCode());
            } finally {
                // Disconnects even when reading the status throws.
                openApiConnection.disconnect();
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
