// Stand-in: media3-transformer SequenceAssetLoader.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package export;

import com.google.common.collect.ImmutableList;

public final class ItemSequence {
    public boolean released;
    public long currentDuration;
    public loader.LoaderFactory.Loader currentLoader;
    public boolean itemStarted;
    public int currentIndex;
    public ImmutableList items;
    public int loopCount;
    public loader.LoaderFactory loaderFactory;
    public Object loaderOptions;

    public void finishCurrentItem() {
    }

    public void onError(ExportError error) {
    }
}
