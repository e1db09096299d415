/*
 * Turns a list of picked uris into clips. Each uri has its permission taken and is read as an
 * image or video clip; uris that fail are logged and skipped. The result keeps only clips with a
 * positive duration, in the input order.
 */
package app.media;

import android.net.Uri;
import android.util.Log;

import com.renvatra.capcutapp.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class UriLoader extends t2.h_2 implements A2.p_2 {
    public final List $uris;
    public final MainActivity this$0;

    public UriLoader(MainActivity mainActivity, List list, r2.d_2 continuation) {
        super(continuation);
        this.$uris = list;
        this.this$0 = mainActivity;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        return ((UriLoader) k((K2.u_2) scope, (r2.d_2) continuation)).m(o2.g_2.c);
    }

    @Override
    public final r2.d_2 k(Object value, r2.d_2 continuation) {
        return new UriLoader(this.this$0, this.$uris, continuation);
    }

    @Override
    public final Object m(Object result) {
        g2.e.V(result);
        ArrayList arrayList = new ArrayList<>();
        for (Uri uri : (List<Uri>) this.$uris) {
            Object clip = uri;
            int marker = MainActivity.initMarker;
            MainActivity mainActivity = this.this$0;
            // Permission is taken before reading, so it is taken even for uris whose read later
            // fails.
            mainActivity.takeUriPermission(uri);
            try {
                if (MediaUtils.isImageUri(mainActivity, uri)) {
                    clip = MediaUtils.readImageClip(mainActivity, uri);
                } else {
                    clip = MediaUtils.readVideoClip(mainActivity, uri);
                }
            } catch (Exception e) {
                // clip still holds the uri here, because the failed read never assigned it, so the
                // log names the uri that failed.
                Log.e("CapcutApp", "Cannot read " + clip, e);
                // A failed read becomes null and is skipped below; one bad uri does not stop the
                // others.
                clip = null;
            }
            if (clip != null) {
                arrayList.add(clip);
            }
        }
        ArrayList arrayList2 = new ArrayList<>();
        for (Object clip : arrayList) {
            // Clips with zero or negative duration are dropped.
            if (((Clip) clip).durationMs > 0L) {
                arrayList2.add(clip);
            }
        }
        return arrayList2;
    }
}
