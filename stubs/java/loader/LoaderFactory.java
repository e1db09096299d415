// Stand-in: media3-transformer AssetLoader.Factory.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package loader;

import android.os.Looper;

public interface LoaderFactory {
    Loader create(export.MediaEntry entry, Looper looper, export.ItemSequence listener, Object options);

    interface Loader {
        void start();

        void release();
    }
}
