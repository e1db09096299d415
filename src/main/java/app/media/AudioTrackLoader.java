/*
 * A coroutine body that reads the device's external audio collection and returns a list of Track
 * entries, newest first by date added. Items shorter than one second are skipped. invoke builds a
 * fresh instance through create and runs invokeSuspend once with Unit. The body never suspends, so
 * it returns the list directly. Titles and artists are normalised so that each Track gets non-null
 * strings. Any exception during the query is caught, and the method returns the tracks read so
 * far, possibly none.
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
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class AudioTrackLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public AudioTrackLoader(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each call gets its own instance from create, so separate runs share nothing but the
        // activity.
        return ((AudioTrackLoader) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AudioTrackLoader(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Context applicationContext = this.activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        ArrayList tracks = new ArrayList();
        // Each row's id is appended to this same uri to build that item's content uri.
        Uri contentUri = MediaStore.Audio.Media.getContentUri("external");
        String[] projection = {"_id", "title", "_display_name", "artist", "duration"};
        try {
            // query may return null, in which case no rows are read and the empty list is
            // returned.
            Cursor cursor = applicationContext.getContentResolver().query(contentUri, projection, "duration >= 1000", null, "date_added DESC");
            if (cursor != null) {
                try {
                    // getColumnIndexOrThrow throws when a column is missing. That throw closes the
                    // cursor below and ends in the outer catch.
                    int idColumn = cursor.getColumnIndexOrThrow("_id");
                    int titleColumn = cursor.getColumnIndexOrThrow("title");
                    int displayNameColumn = cursor.getColumnIndexOrThrow("_display_name");
                    int artistColumn = cursor.getColumnIndexOrThrow("artist");
                    int durationColumn = cursor.getColumnIndexOrThrow("duration");
                    while (cursor.moveToNext()) {
                        Uri itemUri = ContentUris.withAppendedId(contentUri, cursor.getLong(idColumn));
                        Intrinsics.checkNotNullExpressionValue(itemUri, "withAppendedId(...)");
                        String title = cursor.getString(titleColumn);
                        String artist = null;
                        // Title fallback: a blank title counts as missing, then the display name
                        // is tried, then the literal Audio. Example: a title of spaces with
                        // display name song.mp3 gives song.mp3.
                        if (title != null && StringsKt.isBlank(title)) {
                            title = null;
                        }
                        if (title == null) {
                            title = cursor.getString(displayNameColumn);
                            if (title == null) {
                                title = "Audio";
                            }
                        }
                        // The artist becomes empty when it is null, blank or the literal
                        // <unknown>. Otherwise the raw value is kept unchanged.
                        String rawArtist = cursor.getString(artistColumn);
                        if (rawArtist != null) {
                            if (!StringsKt.isBlank(rawArtist) && !rawArtist.equals("<unknown>")) {
                                artist = rawArtist;
                            }
                            if (artist == null) {
                                artist = "";
                            }
                        } else {
                            artist = "";
                        }
                        tracks.add(new Track(itemUri, title, artist, cursor.getLong(durationColumn)));
                    }
                } catch (Throwable th) {
                    // closeFinally closes the cursor but keeps the first error, which is then
                    // rethrown to the outer catch.
                    CloseableKt.closeFinally(cursor, th);
                    throw th;
                }
                CloseableKt.closeFinally(cursor, null);
            }
        } catch (Exception unused) {
        }
        // After a failure the list holds the rows read before the error.
        return tracks;
    }
}
