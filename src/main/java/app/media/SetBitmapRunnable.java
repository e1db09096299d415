package app.media;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows a decoded image in its view on the view's thread (posted by ImageViewOutput). Both kinds
 * do the same.
 */
public final class SetBitmapRunnable implements Runnable {
    public final ImageView view;
    public final Bitmap bitmap;
    public final int kind;

    public SetBitmapRunnable(ImageView view, Bitmap bitmap, int kind) {
        this.view = view;
        this.bitmap = bitmap;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.view.setImageBitmap(this.bitmap);
    }
}
