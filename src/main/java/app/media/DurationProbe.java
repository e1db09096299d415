package app.media;

import android.content.Context;
import android.net.Uri;

import com.renvatra.capcutapp.MainActivity;

import common.CommonUtils;
import continuations.Continuation;
import core.Unit;
import coroutines.CoroutineScope;
import functions.Function2;
import intrinsics.KotlinIntrinsics;
import lambdas.SuspendLambda;

/**
 * Suspend block that resolves the duration in milliseconds of the media at uri, using the
 * activity's application context.
 */
public final class DurationProbe extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Long>, Object> {
    public final MainActivity activity;
    public final Uri uri;

    public DurationProbe(MainActivity mainActivity, Uri uri, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.uri = uri;
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Long> continuation) {
        // Each invocation runs on a fresh copy built by create, so it has its own continuation
        // state.
        return ((DurationProbe) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new DurationProbe(this.activity, this.uri, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the block was resumed with a failure result.
        CommonUtils.throwOnFailure(obj);
        Context applicationContext = this.activity.getApplicationContext();
        Uri uri = this.uri;
        // A null uri fails here, before the media is read.
        KotlinIntrinsics.checkNotNull(uri);
        return new Long(MediaUtils.getMediaDurationMs(applicationContext, uri));
    }
}
