/*
 * An LruCache whose entries are measured with Bitmap.getByteCount(), which makes maxSize a byte
 * budget: a 100x100 ARGB_8888 bitmap counts as 40,000. Every kind value gives the same measure,
 * and any value that is not a Bitmap makes the cast throw.
 */
package app.media;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Bitmap cache sized by the decoded bitmaps' byte count rather than their number. */
public final class BitmapCache extends LruCache {
    public final int kind;

    public BitmapCache(int maxSize, int kind) {
        super(maxSize);
        this.kind = kind;
    }

    @Override
    public final int sizeOf(Object key, Object value) {
        switch (kind) {
            case 0: {
                Bitmap bitmap = (Bitmap) value;
                return bitmap.getByteCount();
            }
            case 1: {
                Bitmap bitmap = (Bitmap) value;
                return bitmap.getByteCount();
            }
            default: {
                Bitmap bitmap = (Bitmap) value;
                return bitmap.getByteCount();
            }
        }
    }
}
