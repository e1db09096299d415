/*
 * Coroutine body that queries the external video collection in MediaStore for each video's id,
 * display name and duration, newest first, and returns them as a list of PickedFile. Each row's
 * content URI is the collection URI with the row id appended. An Exception during the query or the
 * walk ends it early and returns whatever was collected, possibly an empty list.
 */
package app.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renvatra.capcutapp.MainActivity;

import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

// loads video metadata from MediaStore
public final class VideoListLoader extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public VideoListLoader(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each run goes through create for a fresh instance bound to the new continuation, then runs
        // invokeSuspend at once.
        return ((VideoListLoader) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new VideoListLoader(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Context applicationContext = this.activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        ArrayList videos = new ArrayList();
        Uri contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        try {
            // Column indexes 0, 1 and 2 below follow this projection order, so the two must change
            // together; date_added DESC puts the most recently added videos first.
            Cursor cursor = applicationContext.getContentResolver().query(contentUri, new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION}, null, null, "date_added DESC");
            // A null cursor leaves the list empty.
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        Uri uri = ContentUris.withAppendedId(contentUri, cursor.getLong(0));
                        Intrinsics.checkNotNullExpressionValue(uri, "withAppendedId(...)");
                        String name = cursor.getString(1);
                        // Rows without a display name get the name "video".
                        if (name == null) {
                            name = "video";
                        }
                        long durationMs = cursor.getLong(2);
                        // PickedFile takes the duration first, then the uri, then the name.
                        videos.add(new PickedFile(durationMs, uri, name));
                    }
                    // Closes the cursor once the last row has been read.
                    CloseableKt.closeFinally(cursor, null);
                } catch (Throwable failure) {
                    // On a failure inside the loop, the cursor is closed and any error from
                    // closing is attached to that failure as suppressed, and then the failure is
                    // rethrown. An Exception is then caught by the outer handler, while an Error
                    // still propagates.
                    try {
                        throw failure;
                    } catch (Throwable rethrown) {
                        CloseableKt.closeFinally(cursor, failure);
                        throw rethrown;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return videos;
    }
}
