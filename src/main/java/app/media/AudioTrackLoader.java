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

/**
 * Lists device audio from MediaStore as Track objects, newest first by date_added.
 */
public final class AudioTrackLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public AudioTrackLoader(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AudioTrackLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AudioTrackLoader(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Context applicationContext = this.activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        ArrayList arrayList = new ArrayList();
        Uri contentUri = MediaStore.Audio.Media.getContentUri("external");
        String[] strArr = {"_id", "title", "_display_name", "artist", "duration"};
        try {
            // Only items lasting at least 1000 ms are returned.
            Cursor query = applicationContext.getContentResolver().query(contentUri, strArr, "duration >= 1000", null, "date_added DESC");
            if (query != null) {
                try {
                    int columnIndexOrThrow = query.getColumnIndexOrThrow("_id");
                    int columnIndexOrThrow2 = query.getColumnIndexOrThrow("title");
                    int columnIndexOrThrow3 = query.getColumnIndexOrThrow("_display_name");
                    int columnIndexOrThrow4 = query.getColumnIndexOrThrow("artist");
                    int columnIndexOrThrow5 = query.getColumnIndexOrThrow("duration");
                    while (query.moveToNext()) {
                        // Each item's Uri is the external audio content Uri with its _id appended.
                        Uri withAppendedId = ContentUris.withAppendedId(contentUri, query.getLong(columnIndexOrThrow));
                        Intrinsics.checkNotNullExpressionValue(withAppendedId, "withAppendedId(...)");
                        String string = query.getString(columnIndexOrThrow2);
                        String str = null;
                        // A blank title falls back to the display name, then to "Audio".
                        if (string != null && StringsKt.isBlank(string)) {
                            string = null;
                        }
                        if (string == null) {
                            string = query.getString(columnIndexOrThrow3);
                            if (string == null) {
                                string = "Audio";
                            }
                        }
                        String string2 = query.getString(columnIndexOrThrow4);
                        // A null, blank or "<unknown>" artist becomes an empty string.
                        if (string2 != null) {
                            if (!StringsKt.isBlank(string2) && !string2.equals("<unknown>")) {
                                str = string2;
                            }
                            if (str == null) {
                                str = "";
                            }
                        } else {
                            str = "";
                        }
                        arrayList.add(new Track(withAppendedId, string, str, query.getLong(columnIndexOrThrow5)));
                    }
                } catch (Throwable th) {
                    CloseableKt.closeFinally(query, th);
                    throw th;
                }
                CloseableKt.closeFinally(query, null);
            }
        } catch (Exception unused) {
        }
        return arrayList;
    }
}
