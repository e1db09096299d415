/*
 * Runs one HTTP GET inside a coroutine and yields the response body as a String. invoke makes a
 * fresh instance bound to the caller's continuation through create, then runs its body. The body
 * opens the connection through StemSeparator, checks the status and reads the whole stream. It
 * disconnects in a finally block whether it returned or threw.
 */
package app.media;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ConstantsKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that GETs url and returns the body as text. Only status 200 to 299 returns; any
 * other status throws DownloadException with the code, for example "Server error 404".
 */
public final class HttpGetCall extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String url;

    public HttpGetCall(String url, Continuation continuation) {
        super(2, continuation);
        this.url = url;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((HttpGetCall) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new HttpGetCall(this.url, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // Rethrows when the coroutine was resumed with a failure instead of running the
            // request.
            ResultKt.throwOnFailure(result);
            HttpURLConnection connection = StemSeparator.openApiConnection(this.url, "GET");
            try {
                int responseCode = connection.getResponseCode();
                if (200 <= responseCode) {
                    if (299 >= responseCode) {
                        InputStream inputStream = connection.getInputStream();
                        // The body is decoded as UTF-8 whatever charset the server declares. It is
                        // read fully into memory before disconnect runs.
                        return TextStreamsKt.readText(new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), ConstantsKt.DEFAULT_BUFFER_SIZE));
                    }
                }
                // Reached for any code below 200 or above 299, such as 304 or 500.
                // HttpURLConnection caches the code, so this second call does not send the request
                // again.
                throw new DownloadException("Server error " + connection.getResponseCode());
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
