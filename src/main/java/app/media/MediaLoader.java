/*
 * Coroutine body that lists the device's external videos and images through MediaStore, newest
 * first, for MediaPickerSheet. invoke creates a fresh instance bound to the continuation and runs
 * invokeSuspend directly. Videos and photos are queried one after the other with separate cursors,
 * and each row becomes a PickedFile. The result is a Pair with videos first and photos second. A
 * failing query leaves only its own list empty or partly filled.
 */
package app.media;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class MediaLoader extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Pair<List<PickedFile>, List<PickedFile>>>, Object> {
    public final MediaPickerSheet host;

    public MediaLoader(MediaPickerSheet host, Continuation completion) {
        super(2, completion);
        this.host = host;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Pair<List<PickedFile>, List<PickedFile>>> completion) {
        return ((MediaLoader)this.create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new MediaLoader(this.host, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        MediaPickerSheet host = this.host;

        ArrayList<PickedFile> videos = new ArrayList<>();
        // Content URI of the external volume. Each row's id is appended to it to form that item's
        // own URI.
        Uri videoUri = MediaStore.Video.Media.getContentUri("external");
        try {
            Cursor cursor = host.activity.getContentResolver()
                    .query(videoUri, new String[]{"_id", "_display_name", "duration"}, null, null, "date_added DESC");
            // query can return null, and then the video list stays empty.
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        Uri uri = ContentUris.withAppendedId(videoUri, cursor.getLong(0));
                        Intrinsics.checkNotNullExpressionValue(uri, "withAppendedId(...)");
                        String name = cursor.getString(1);
                        // Rows without a display name get the fallback "video".
                        if (name == null) {
                            name = "video";
                        }
                        // MediaStore stores video duration in milliseconds, and the value is
                        // passed on as it is.
                        long duration = cursor.getLong(2);
                        // The flag is true for videos here and false for photos below.
                        videos.add(new PickedFile(duration, uri, name, true));
                    }
                } catch (Throwable t) {
                    // The cursor is closed before rethrowing. If t is an Exception, the outer
                    // catch swallows it and keeps the rows already added.
                    CloseableKt.closeFinally(cursor, t);
                    throw t;
                }
                CloseableKt.closeFinally(cursor, null);
            }
        } catch (Exception e) {
            // Query errors are ignored; the videos read so far are kept.
        }

        ArrayList<PickedFile> photos = new ArrayList<>();
        Uri imageUri = MediaStore.Images.Media.getContentUri("external");
        try {
            Cursor cursor = host.activity.getContentResolver()
                    .query(imageUri, new String[]{"_id", "_display_name"}, null, null, "date_added DESC");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        Uri uri = ContentUris.withAppendedId(imageUri, cursor.getLong(0));
                        Intrinsics.checkNotNullExpressionValue(uri, "withAppendedId(...)");
                        String name = cursor.getString(1);
                        if (name == null) {
                            name = "photo";
                        }
                        photos.add(new PickedFile(0L, uri, name, false));
                    }
                } catch (Throwable t) {
                    CloseableKt.closeFinally(cursor, t);
                    throw t;
                }
                CloseableKt.closeFinally(cursor, null);
            }
        } catch (Exception e) {
            // Query errors are ignored; the photos read so far are kept.
        }

        // Both lists are returned even when empty, never null.
        return new Pair<List<PickedFile>, List<PickedFile>>(videos, photos);
    }
}
