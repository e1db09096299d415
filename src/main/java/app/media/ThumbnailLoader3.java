package app.media;

import android.util.Size;

import com.renvatra.capcutapp.MainActivity;

// loads a video thumbnail bitmap
public final class ThumbnailLoader3 extends t2.h_2 implements A2.p_2 {

    public final MainActivity activity;

    public final VideoItem videoItem;

    public ThumbnailLoader3(MainActivity mainActivity, VideoItem videoItem, r2.d_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.videoItem = videoItem;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        return ((ThumbnailLoader3) k((K2.u_2) scope, (r2.d_2) continuation)).m(o2.g_2.c);
    }

    @Override
    public final r2.d_2 k(Object value, r2.d_2 continuation) {
        return new ThumbnailLoader3(this.activity, this.videoItem, continuation);
    }

    @Override
    public final Object m(Object result) {
        g2.e.V(result);
        try {
            // ContentResolver.loadThumbnail needs API 29 or later, and 256x256 is the requested
            // size. Any exception, such as a missing or unreadable video, yields null, so callers
            // must handle a null bitmap.
            return this.activity.getContentResolver().loadThumbnail(this.videoItem.uri, new Size(256, 256), null);
        } catch (Exception ignored) {
            return null;
        }
    }
}
