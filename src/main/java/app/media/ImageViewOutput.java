/*
 * Receives decoded images as a Media3 ImageOutput and shows each bitmap in an ImageView. It does
 * this by posting a SetBitmapRunnable to the view, which carries 0 when variant is 0 and 1 for any
 * other variant.
 */
package app.media;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.media3.exoplayer.image.ImageOutput;
import kotlin.jvm.internal.Intrinsics;

public final class ImageViewOutput implements ImageOutput {
    /**
     * Only 0 is kept as is; any other value reaches SetBitmapRunnable as 1.
     */
    public final int variant;
    public final ImageView view;

    public ImageViewOutput(ImageView imageView, int variant) {
        this.variant = variant;
        this.view = imageView;
    }

    private final void releaseResources() {
    }

    private final void resetState() {
    }

    @Override
    public final void onDisabled() {
    }

    @Override
    public final void onImageAvailable(long presentationTimeUs, Bitmap bitmap) {
        switch (variant) {
            case 0: {
                Intrinsics.checkNotNullParameter(bitmap, "bitmap");
                ImageView imageView = this.view;
                // post defers setting the bitmap to the view's main thread instead of touching the
                // view from the calling thread.
                imageView.post(new SetBitmapRunnable(imageView, bitmap, 0));
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(bitmap, "bitmap");
                ImageView imageView = this.view;
                imageView.post(new SetBitmapRunnable(imageView, bitmap, 1));
                return;
            }
        }
    }
}
