// Stand-in: media3-transformer AssetLoader.Factory.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package loader;

import android.os.Looper;

import androidx.media3.transformer.EditedMediaItem;

public interface LoaderFactory {
    Loader create(EditedMediaItem entry, Looper looper, export.ItemSequence listener, Object options);

    interface Loader {
        void start();

        void release();
    }
}
