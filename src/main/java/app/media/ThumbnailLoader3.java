/*
 * Coroutine body that asks the content resolver for a thumbnail of the picked item's URI at about
 * 256 by 256 pixels, yielding the bitmap or null.
 */
package app.media;

import android.util.Size;

import com.renvatra.capcutapp.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// loads a video thumbnail bitmap
public final class ThumbnailLoader3 extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public final PickedFile videoItem;

    public ThumbnailLoader3(MainActivity activity, PickedFile videoItem, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.videoItem = videoItem;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The scope argument must be a CoroutineScope, or the cast throws ClassCastException.
        return ((ThumbnailLoader3) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ThumbnailLoader3(this.activity, this.videoItem, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            // ContentResolver.loadThumbnail treats the Size as the desired size, and the bitmap it
            // returns may be smaller.
            return this.activity.getContentResolver().loadThumbnail(this.videoItem.uri, new Size(256, 256), null);
        } catch (Exception ignored) {
            // Any Exception, such as an IOException when no thumbnail can be made, becomes null,
            // so callers must handle a missing bitmap.
            return null;
        }
    }
}
