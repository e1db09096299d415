package app.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renvatra.capcutapp.MainActivity;

import java.util.ArrayList;

// loads video metadata from MediaStore
public final class VideoListLoader extends t2.h_2 implements A2.p_2 {

    public final MainActivity activity;

    public VideoListLoader(MainActivity mainActivity, r2.d_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        // Each run goes through k for a fresh instance bound to the new continuation, then runs m
        // at once.
        return ((VideoListLoader) k((K2.u_2) scope, (r2.d_2) continuation)).m(o2.g_2.c);
    }

    @Override
    public final r2.d_2 k(Object value, r2.d_2 continuation) {
        return new VideoListLoader(this.activity, continuation);
    }

    @Override
    public final Object m(Object result) {
        g2.e.V(result);
        Context applicationContext = this.activity.getApplicationContext();
        B2.h_2.d(applicationContext, "getApplicationContext(...)");
        ArrayList arrayList = new ArrayList();
        Uri contentUri = MediaStore.Video.Media.getContentUri("external");
        try {
            // Columns are read by index, so 0, 1 and 2 must stay in this projection order; rows
            // come newest first.
            Cursor query = applicationContext.getContentResolver().query(contentUri, new String[]{"_id", "_display_name", "duration"}, null, null, "date_added DESC");
            if (query != null) {
                try {
                    while (query.moveToNext()) {
                        Uri withAppendedId = ContentUris.withAppendedId(contentUri, query.getLong(0));
                        B2.h_2.d(withAppendedId, "withAppendedId(...)");
                        String string = query.getString(1);
                        if (string == null) {
                            // A row with no display name is still listed, under "video".
                            string = "video";
                        }
                        long durationMs = query.getLong(2);
                        // VideoItem takes the duration first, then the uri, then the name.
                        arrayList.add(new VideoItem(durationMs, withAppendedId, string));
                    }
                    g2.e.g(query, null);
                } catch (Throwable failure) {
                    try {
                        throw failure;
                    } catch (Throwable rethrown) {
                        g2.e.g(query, failure);
                        throw rethrown;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Any Exception ends the scan quietly and returns the rows gathered so far; a null cursor
        // gives an empty list.
        return arrayList;
    }
}
