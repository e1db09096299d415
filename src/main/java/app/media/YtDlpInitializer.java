/*
 * Coroutine body that starts the YoutubeDL singleton and then the FFmpeg singleton, each with the
 * application context. FFmpeg is initialized only after YoutubeDL's init returns normally. A
 * YoutubeDLException from either call is rethrown as an IllegalStateException whose message begins
 * "The link downloader could not start: " and whose cause is the original exception.
 */
package app.media;

import android.content.Context;

import com.yausername.ffmpeg.FFmpeg;
import com.yausername.youtubedl_android.YoutubeDL;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

// initializes YoutubeDL and FFmpeg libraries
public final class YtDlpInitializer extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    public final Context context;

    public YtDlpInitializer(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // A fresh instance is made through create for the given continuation, and its body runs at
        // once.
        YtDlpInitializer ytDlpInitializer = (YtDlpInitializer) create(scope, continuation);
        Unit unit = Unit.INSTANCE;
        // The value of invokeSuspend is dropped; callers always get Unit.
        ytDlpInitializer.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new YtDlpInitializer(this.context, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        YoutubeDL youtubeDl = YoutubeDL.getInstance();
        Context context = this.context;
        // Both libraries get the application context rather than the context passed in.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        try {
            // If this throws, FFmpeg.init below is skipped.
            youtubeDl.init(applicationContext);
            FFmpeg ffmpeg = FFmpeg.getInstance();
            Context ffmpegContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(ffmpegContext, "getApplicationContext(...)");
            ffmpeg.init(ffmpegContext);
        } catch (com.yausername.youtubedl_android.YoutubeDLException e) {
            // The checked library failure cannot leave invokeSuspend as it is; callers report its text.
            throw new IllegalStateException("The link downloader could not start: " + e.getMessage(), e);
        }
        // Reached only when both init calls return normally.
        return Unit.INSTANCE;
    }
}
