/*
 * Coroutine body that loads a thumbnail Bitmap for a PickedFile through the host activity's
 * content resolver. invoke makes a fresh instance bound to the continuation and runs invokeSuspend
 * directly, so the load happens on whatever dispatcher the caller uses. The result is null
 * whenever loading throws.
 */
package app.media;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ThumbnailLoader extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Bitmap>, Object> {
    public final MediaPickerSheet host;
    public final PickedFile item;

    public ThumbnailLoader(MediaPickerSheet host, PickedFile item, Continuation completion) {
        super(2, completion);
        this.host = host;
        this.item = item;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Bitmap> completion) {
        return ((ThumbnailLoader)this.create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new ThumbnailLoader(this.host, this.item, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Bitmap thumbnail = null;
        try {
            ContentResolver resolver = this.host.activity.getContentResolver();
            Uri uri = this.item.uri;
            // 256×256 is the requested size. ContentResolver.loadThumbnail exists from API level
            // 29 on.
            Size size = new Size(256, 256);
            // The null CancellationSignal means the load cannot be cancelled once it has started.
            thumbnail = resolver.loadThumbnail(uri, size, null);
        } catch (Exception e) {
            // No thumbnail is shown when it can't be loaded.
        }
        return thumbnail;
    }
}
