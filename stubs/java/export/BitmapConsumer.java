// Stand-in: media3 frame/bitmap consumer of the effect pipeline.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package export;

import android.graphics.Bitmap;

import androidx.media3.common.Format;

public interface BitmapConsumer {
    void accept(Bitmap bitmap, Format format);
}
