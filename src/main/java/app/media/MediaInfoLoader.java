/*
 * Coroutine body that reads clip info for one picked URI. It passes the activity's application
 * context and the URI to MediaHelper.readVideoClip and returns that call's result as the
 * coroutine's value.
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

// reads clip info for a picked URI
public final class MediaInfoLoader extends SuspendLambda implements Function2<CoroutineScope, Continuation<Object>, Object> {

    public final MainActivity activity;

    public final Uri uri;

    public MediaInfoLoader(MainActivity activity, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<Object> continuation) {
        // Builds a fresh instance through create and runs its body immediately; the scope argument
        // is not stored.
        return ((MediaInfoLoader) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The new instance carries the same activity and URI.
        return new MediaInfoLoader(this.activity, this.uri, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Context applicationContext = this.activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        Uri uri = this.uri;
        // A null URI throws a NullPointerException here, before any read is attempted.
        Intrinsics.checkNotNull(uri);
        return MediaHelper.readVideoClip(applicationContext, uri);
    }
}
