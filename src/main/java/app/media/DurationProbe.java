/*
 * Reads the duration in milliseconds of one media Uri on a coroutine and returns it boxed as a
 * Long. invoke clones the lambda through create with the same activity and Uri, then runs
 * invokeSuspend, which passes the application context and the Uri to
 * MediaHelper.getMediaDurationMs.
 */
package app.media;

import android.content.Context;
import android.net.Uri;

import com.renvatra.capcutapp.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class DurationProbe extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Long>, Object> {
    public final MainActivity activity;
    public final Uri uri;

    public DurationProbe(MainActivity activity, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Long> continuation) {
        return ((DurationProbe) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> continuation) {
        return new DurationProbe(this.activity, this.uri, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failed resume result before any lookup is made.
        ResultKt.throwOnFailure(result);
        Context applicationContext = this.activity.getApplicationContext();
        Uri uri = this.uri;
        // A null Uri stops here with an exception before the media lookup runs.
        Intrinsics.checkNotNull(uri);
        return new Long(MediaHelper.getMediaDurationMs(applicationContext, uri));
    }
}
